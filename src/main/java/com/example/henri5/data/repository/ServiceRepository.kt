/*
 * Declares a repository class with no body, so no state or behavior.
 */
package com.example.henri5.data.repository

class ServiceRepository

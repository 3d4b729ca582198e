/*
 * Orders JobRequest values newest first: passing b before a to compareValuesBy reverses the
 * createdAt ordering.
 */
package com.example.henri5.data.repository

class AvailableBySpecialtyFlowSortedComparator<T> : Comparator<com.example.henri5.data.model.JobRequest> {
    override fun compare(a: com.example.henri5.data.model.JobRequest, b: com.example.henri5.data.model.JobRequest): Int {
        return compareValuesBy(b, a) { it.createdAt }
    }
}

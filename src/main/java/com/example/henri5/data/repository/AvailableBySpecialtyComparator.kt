/*
 * Orders JobRequest values by createdAt in descending order, newest first, because the comparison
 * swaps a and b.
 */
package com.example.henri5.data.repository

class AvailableBySpecialtyComparator<T> : Comparator<com.example.henri5.data.model.JobRequest> {
    override fun compare(a: com.example.henri5.data.model.JobRequest, b: com.example.henri5.data.model.JobRequest): Int {
        return compareValuesBy(b, a) { it.createdAt } // Orden descendente (más reciente primero)
    }
}

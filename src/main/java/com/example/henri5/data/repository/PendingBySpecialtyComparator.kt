package com.example.henri5.data.repository

/**
 * Newer requests first; equal createdAt values compare as equal (0).
 */
class PendingBySpecialtyComparator<T> : Comparator<com.example.henri5.data.model.JobRequest> {
    override fun compare(a: com.example.henri5.data.model.JobRequest, b: com.example.henri5.data.model.JobRequest): Int {
        return compareValuesBy(b, a) { it.createdAt }
    }
}

package com.example.henri5.data.repository

/**
 * compare(a, b) returns compareValues(b.createdAt, a.createdAt), giving newest first.
 */
class TechnicianJobRequestsComparator<T> : Comparator<com.example.henri5.data.model.JobRequest> {
    override fun compare(a: com.example.henri5.data.model.JobRequest, b: com.example.henri5.data.model.JobRequest): Int {
        return compareValuesBy(b, a) { it.createdAt }
    }
}

/*
 * Orders JobRequest values newest first: passing b before a to compareValuesBy reverses the
 * createdAt ordering, using an explicitly typed selector lambda.
 */
package com.example.henri5.data.repository

class ClientJobRequestsFlowComparator<T> : Comparator<com.example.henri5.data.model.JobRequest> {
    override fun compare(a: com.example.henri5.data.model.JobRequest, b: com.example.henri5.data.model.JobRequest): Int {
        return compareValuesBy(b, a) { req: com.example.henri5.data.model.JobRequest -> req.createdAt }
    }
}

/*
 * Holds the status, service name and version that the health check returns.
 */
package org.solveza.app.data.remote

data class HealthResponse(val status: String, val service: String, val version: String)

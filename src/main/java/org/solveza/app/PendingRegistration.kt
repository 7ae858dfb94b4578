package org.solveza.app

/** Dados temporários do cadastro aguardando confirmação SMS */
data class PendingRegistration(
    val name: String,
    val cpf: String,
    val phone: String,
    val municipality: String,
    val state: String,
    val password: String,
    val docType: String,
    val photoPath: String?
)

package org.solveza.app

/**
 * Estados possíveis do aplicativo
 */
enum class AppState {
    SPLASH,      // Tela de carregamento
    LOGIN,       // Tela de login
    REGISTER,    // Tela de cadastro
    /**
     * PendingRegistration holds signup data until this step confirms it.
     */
    VERIFY_SMS,  // Tela de verificação SMS
    MAIN         // Aplicativo principal
}

/*
 * Lists a fixed set of banks as enum constants, each carrying a display label, a RIF string, a
 * phone string and an account type. The companion lookup turns a display label back into its
 * constant, so the label text is the key that links shown text to the enum.
 */
package com.example.henri5.data.model

/**
 * accountType defaults to "Cuenta Corriente", but every constant passes that value explicitly, so
 * changing the default alone changes none of them.
 */
enum class VenezuelanBank(
    val displayName: String,
    val rif: String,
    val phone: String,
    val accountType: String = "Cuenta Corriente"
) {
    /**
     * getBankByName matches on displayName, not on the constant name, so editing a label changes
     * which input strings resolve to this constant.
     */
    BANCO_DE_VENEZUELA(
        displayName = "Banco de Venezuela",
        rif = "123456789",
        phone = "0412-0000000",
        accountType = "Cuenta Corriente"
    ),
    BANESCO(
        displayName = "Banesco",
        rif = "J-07506675-8",
        phone = "0212-2000000",
        accountType = "Cuenta Corriente"
    ),
    /**
     * rif and phone values repeat across constants, so neither one identifies a single bank; only
     * the constant or its displayName does.
     */
    BANCO_MERCANTIL(
        displayName = "Banco Mercantil",
        rif = "J-00050002-0",
        phone = "0212-2000000",
        accountType = "Cuenta Corriente"
    ),
    BANCO_PROVINCIAL(
        displayName = "Banco Provincial",
        rif = "J-00050002-0",
        phone = "0212-2000000",
        accountType = "Cuenta Corriente"
    ),
    BANCO_EXTERIOR(
        displayName = "Banco Exterior",
        rif = "J-00050002-0",
        phone = "0212-2000000",
        accountType = "Cuenta Corriente"
    ),
    BANCO_CARIBE(
        displayName = "Banco del Caribe",
        rif = "J-00050002-0",
        phone = "0212-2000000",
        accountType = "Cuenta Corriente"
    ),
    BANCO_BICENTENARIO(
        displayName = "Banco Bicentenario",
        rif = "G-20000001-0",
        phone = "0212-2000000",
        accountType = "Cuenta Corriente"
    ),
    BANCO_VENEZOLANO_DE_CREDITO(
        displayName = "Banco Venezolano de Crédito",
        rif = "J-00050002-0",
        phone = "0212-2000000",
        accountType = "Cuenta Corriente"
    ),
    BANCO_SOFITASA(
        displayName = "Banco Sofitasa",
        rif = "J-00050002-0",
        phone = "0212-2000000",
        accountType = "Cuenta Corriente"
    ),
    BANCO_PLAZA(
        displayName = "Banco Plaza",
        rif = "J-00050002-0",
        phone = "0212-2000000",
        accountType = "Cuenta Corriente"
    ),
    BANCO_ACTIVO(
        displayName = "Banco Activo",
        rif = "J-00050002-0",
        phone = "0212-2000000",
        accountType = "Cuenta Corriente"
    ),
    BANCO_FONDO_COMUN(
        displayName = "Banco Fondo Común",
        rif = "J-00050002-0",
        phone = "0212-2000000",
        accountType = "Cuenta Corriente"
    ),
    BANCO_CARONI(
        displayName = "Banco Caroní",
        rif = "J-00050002-0",
        phone = "0212-2000000",
        accountType = "Cuenta Corriente"
    ),
    BANCO_DE_LA_FUERZA_ARMADA(
        displayName = "Banco de la Fuerza Armada",
        rif = "G-20000001-0",
        phone = "0212-2000000",
        accountType = "Cuenta Corriente"
    ),
    BANCO_AGRICOLA_DE_VENEZUELA(
        displayName = "Banco Agrícola de Venezuela",
        rif = "G-20000001-0",
        phone = "0212-2000000",
        accountType = "Cuenta Corriente"
    ),
    BANCO_DE_DESARROLLO_MICROFINANZAS(
        displayName = "Banco de Desarrollo Microfinanzas",
        rif = "G-20000001-0",
        phone = "0212-2000000",
        accountType = "Cuenta Corriente"
    );

    companion object {
        /**
         * Returns null when no constant's displayName equals name. The match is exact and
         * case-sensitive, so a label with different case or a trailing space gives null.
         */
        fun getBankByName(name: String): VenezuelanBank? {
            // find stops at the first match in declaration order, so if two constants ever shared
            // a displayName, the one declared earlier would win.
            return values().find { it.displayName == name }
        }
    }
}

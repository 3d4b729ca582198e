/*
 * Collects a technician's registration in one scrolling form and submits it through
 * TechnicianRegisterViewModel. The form covers personal data, exactly one identity number (cédula
 * or RIF), a bank account, a specialty and three references. Every field value lives in remembered
 * state inside TechnicianRegisterScreen. The section composables receive each value together with
 * a change lambda, and stateOf adapts those pairs into MutableState for helpers that expect state
 * objects. Pressing the button turns on error highlighting and runs isFormValid; only if that
 * passes does it build BankData and Reference objects and call registerTechnician. The view
 * model's isLoading, error and isSuccess flows then drive the button spinner, the error card and
 * the onRegisterSuccess callback.
 */
package com.example.henri5.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Build
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.henri5.data.model.BankData
import com.example.henri5.data.model.Reference
import com.example.henri5.data.model.User
import com.example.henri5.ui.viewmodels.AuthViewModel
import com.example.henri5.ui.viewmodels.TechnicianRegisterViewModel

/**
 * The opt-in is needed because TopAppBar and the exposed dropdown APIs are experimental in
 * Material3. Both view models default to viewModel(), so they come from the nearest
 * ViewModelStoreOwner and outlive recomposition. When onBack is null, the top bar shows no
 * navigation icon at all.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TechnicianRegisterScreen(
    onRegisterSuccess: () -> Unit,
    onNavigateToTerms: () -> Unit,
    authViewModel: AuthViewModel = viewModel(),
    technicianRegisterViewModel: TechnicianRegisterViewModel = viewModel(),
    onBack: (() -> Unit)? = null
) {
    // currentUser is only read here, to prefill three fields and to supply the user id on submit;
    // the form never writes back to AuthViewModel.
    val currentUser by authViewModel.currentUser.collectAsState()
    // These three flows are the only feedback from registerTechnician. isLoading disables the
    // button and swaps its label for a spinner, a non-null error shows the red card under the
    // button, and isSuccess triggers navigation through the effect further down.
    val isLoading by technicianRegisterViewModel.isLoading.collectAsState()
    val error by technicianRegisterViewModel.error.collectAsState()
    val isSuccess by technicianRegisterViewModel.isSuccess.collectAsState()
    // Form state uses remember, so it survives recomposition but starts empty again when the
    // screen leaves composition or the activity is recreated. An empty string means "nothing
    // entered" for text fields and "nothing chosen" for dropdowns.
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var cedula by remember { mutableStateOf("") }
    var rif by remember { mutableStateOf("") }
    // rifError is kept apart from rif so its message can update on every keystroke, independently
    // of showErrors; null means no message is shown.
    var rifError by remember { mutableStateOf<String?>(null) }
    var selectedBank by remember { mutableStateOf("") }
    var selectedAccountType by remember { mutableStateOf("") }
    var accountNumber by remember { mutableStateOf("") }
    var accountHolder by remember { mutableStateOf("") }
    var selectedSpecialty by remember { mutableStateOf("") }
    // There are three fixed reference slots with four strings each. The years value stays text
    // until submit, where it is parsed to an Int.
    var reference1Name by remember { mutableStateOf("") }
    var reference1Phone by remember { mutableStateOf("") }
    var reference1Relationship by remember { mutableStateOf("") }
    var reference1Years by remember { mutableStateOf("") }
    var reference2Name by remember { mutableStateOf("") }
    var reference2Phone by remember { mutableStateOf("") }
    var reference2Relationship by remember { mutableStateOf("") }
    var reference2Years by remember { mutableStateOf("") }
    var reference3Name by remember { mutableStateOf("") }
    var reference3Phone by remember { mutableStateOf("") }
    var reference3Relationship by remember { mutableStateOf("") }
    var reference3Years by remember { mutableStateOf("") }
    // showErrors stays false until the first press of the submit button, so untouched fields are
    // not shown in red. Once set, nothing in this screen resets it to false.
    var showErrors by remember { mutableStateOf(false) }
    // Each dropdown has its own open flag. The selection handlers passed below also set their flag
    // back to false, so choosing an item closes its menu.
    var bankExpanded by remember { mutableStateOf(false) }
    var accountTypeExpanded by remember { mutableStateOf(false) }
    var specialtyExpanded by remember { mutableStateOf(false) }
    // distinct() drops repeated names, and sorted() orders by String's natural comparison of
    // character codes. So an entry starting with a digit lists before every entry starting with a
    // letter, and a word with an accented letter sorts after the same word with the plain letter.
    val banks = listOf(
        "Banco de Venezuela", "Banesco", "BBVA Provincial", "Mercantil", "Bancaribe", "Banco Exterior",
        "Banco Nacional de Crédito (BNC)", "Banco del Tesoro", "Banco de la Fuerza Armada Nacional (BAFAN)",
        "Banco Plaza", "Banco Caroní", "Banco Sofitasa", "Banco Activo", "Banco Bicentenario", "Bancamiga",
        "Banco Agrícola de Venezuela", "Banco de Comercio Exterior (Bancoex)", "Banco del Caribe",
        "Banco del Sur", "Banco Fondo Común", "Banco Mi Casa", "Banco Nacional de Ahorro y Préstamo (BNAP)",
        "Banco Popular", "Banco Universal", "Banco de Desarrollo del Microempresario (Banco del Pueblo)",
        "Banco del Pueblo Soberano (BPS)", "Banco Industrial de Venezuela (BIV)", "Banco de la Mujer",
        "Banco de la Vivienda y Hábitat (Bancohab)", "Banco de los Trabajadores de Venezuela (BTV)",
        "Banco Obrero", "Banco Central de Venezuela (BCV)", "100% Banco", "Banco de Venezuela Internacional",
        "Banco Internacional de Desarrollo (BID)", "Instituto Municipal de Crédito Popular"
    ).distinct().sorted()
    // The chosen account type and specialty strings are sent exactly as listed here, as BankData's
    // account type and as the specialty.
    val accountTypes = listOf(
        "Corriente", "Ahorro"
    )
    val specialties = listOf(
        "Limpieza", "Plomería", "Electricidad", "Refrigeración", "Cerrajería", "Fumigación", "Pintura"
    )
    // Keyed on currentUser, this runs on first composition and again whenever the user object
    // changes. Each run overwrites name, email and phone with the profile values, even if the user
    // had edited them. A null user leaves the fields as they are, and cédula, RIF and the other
    // fields are never prefilled.
    LaunchedEffect(currentUser) {
        currentUser?.let { user ->
            name = user.name
            email = user.email
            phone = user.phone
        }
    }
    // Keyed on isSuccess, so onRegisterSuccess runs once each time the flag becomes true, not on
    // every recomposition. It also fires at once if the screen is composed while isSuccess is
    // already true.
    LaunchedEffect(isSuccess) {
        if (isSuccess) {
            onRegisterSuccess()
        }
    }

    // The stops at 0, 0.5 and 1 map onto 0 to 1200 pixels from the top. With the default clamp
    // tile mode, everything below 1200 px keeps the last colour. The brush paints the Box behind
    // the scrolling Column, so the background does not move while the form scrolls.
    val gradientBackground = Brush.verticalGradient(
        colorStops = arrayOf(
            0.0f to Color(0xFF1E3A8A),
            0.5f to Color(0xFF3B82F6),
            1.0f to Color(0xFF1E40AF)
        ),
        startY = 0f,
        endY = 1200f
    )
    // The top bar's back icon appears only when onBack is supplied, and tapping it calls that
    // lambda directly.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Registro de Técnico") },
                navigationIcon = { onBack?.let { IconButton(onClick = it) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver") } } }
            )
        }
    ) { paddingValues ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(gradientBackground)
        ) {
            // The Scaffold padding and the 16 dp padding come before verticalScroll, so the scroll
            // viewport sits inside both and the top bar never covers scrolled content. spacedBy
            // puts 16 dp between the cards, the button, the error card and the terms row.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .padding(16.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // All four section cards share this shape and a 95% opaque white container, which
                // lets a trace of the gradient show through.
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.95f))
                ) {
                    // The rif handler stores the raw text and revalidates at once. Empty text
                    // clears the message; otherwise isRifValid decides. For example,
                    // "j-12345678-9" is stored as typed but checks as J123456789 and passes, while
                    // "J-1234" sets "RIF inválido". This message appears even before showErrors is
                    // true.
                    PersonalInfoFields(
                        name = name,
                        nameChange = { name = it },
                        email = email,
                        emailChange = { email = it },
                        phone = phone,
                        phoneChange = { phone = it },
                        cedula = cedula,
                        cedulaChange = { cedula = it },
                        rif = rif,
                        rifChange = {
                            rif = it
                            rifError = if (it.isEmpty() || isRifValid(it)) null else "RIF inválido"
                        },
                        rifError = rifError,
                        showErrors = showErrors
                    )
                }
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.95f))
                ) {
                    // The expanded-change handlers let each dropdown box toggle its own flag when
                    // its field is tapped. The selection handlers store the choice and close the
                    // menu in the same step.
                    BankInfoFields(
                        bankExpanded = bankExpanded,
                        bankExpandedChange = { bankExpanded = it },
                        selectedBank = selectedBank,
                        selectedBankChange = {
                            selectedBank = it
                            bankExpanded = false
                        },
                        showErrors = showErrors,
                        banks = banks,
                        accountTypeExpanded = accountTypeExpanded,
                        accountTypeExpandedChange = { accountTypeExpanded = it },
                        selectedAccountType = selectedAccountType,
                        selectedAccountTypeChange = {
                            selectedAccountType = it
                            accountTypeExpanded = false
                        },
                        accountTypes = accountTypes,
                        accountNumber = accountNumber,
                        accountNumberChange = { accountNumber = it },
                        accountHolder = accountHolder,
                        accountHolderChange = { accountHolder = it }
                    )
                }
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.95f))
                ) {
                    SpecialtyFields(
                        specialtyExpanded = specialtyExpanded,
                        specialtyExpandedChange = { specialtyExpanded = it },
                        selectedSpecialty = selectedSpecialty,
                        selectedSpecialtyChange = {
                            selectedSpecialty = it
                            specialtyExpanded = false
                        },
                        showErrors = showErrors,
                        specialties = specialties
                    )
                }
                Card(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.95f))
                ) {
                    // Each reference field is wired to its own state pair here. ReferenceFields
                    // forwards these pairs by position, so the order there, not these parameter
                    // names, decides which field edits which state.
                    ReferenceFields(
                        reference1Name = reference1Name,
                        reference1NameChange = { reference1Name = it },
                        reference1Phone = reference1Phone,
                        reference1PhoneChange = { reference1Phone = it },
                        reference1Relationship = reference1Relationship,
                        reference1RelationshipChange = { reference1Relationship = it },
                        reference1Years = reference1Years,
                        reference1YearsChange = { reference1Years = it },
                        reference2Name = reference2Name,
                        reference2NameChange = { reference2Name = it },
                        reference2Phone = reference2Phone,
                        reference2PhoneChange = { reference2Phone = it },
                        reference2Relationship = reference2Relationship,
                        reference2RelationshipChange = { reference2Relationship = it },
                        reference2Years = reference2Years,
                        reference2YearsChange = { reference2Years = it },
                        reference3Name = reference3Name,
                        reference3NameChange = { reference3Name = it },
                        reference3Phone = reference3Phone,
                        reference3PhoneChange = { reference3Phone = it },
                        reference3Relationship = reference3Relationship,
                        reference3RelationshipChange = { reference3Relationship = it },
                        reference3Years = reference3Years,
                        reference3YearsChange = { reference3Years = it },
                        showErrors = showErrors
                    )
                }
                // showErrors is set before validation, so a failed press highlights every missing
                // field on the next recomposition. When isFormValid returns false, nothing is sent
                // and no message appears apart from the field highlights.
                Button(
                    onClick = {
                        showErrors = true
                        val isValid = isFormValid(
                            name, email, phone, cedula, rif, selectedBank, selectedAccountType, accountNumber, accountHolder, selectedSpecialty,
                            reference1Name, reference1Phone, reference1Relationship, reference1Years,
                            reference2Name, reference2Phone, reference2Relationship, reference2Years,
                            reference3Name, reference3Phone, reference3Relationship, reference3Years
                        )
                        if (isValid) {
                            // BankData is built by position: bank, account type, account number,
                            // account holder.
                            val bankData = BankData(selectedBank, selectedAccountType, accountNumber, accountHolder)
                            // isFormValid already requires a name and phone for all three
                            // references, so when this code runs each check below passes and the
                            // list ends up with three entries. The checks only decide which slots
                            // are sent if validation ever lets a reference stay blank.
                            val references = mutableListOf<Reference>()
                            if (reference1Name.isNotEmpty() && reference1Phone.isNotEmpty()) {
                                // yearsKnown falls back to 0 when the text is not a plain integer.
                                // "7" gives 7, while "7 años" or " 7" give 0, because validation
                                // only checks that the text is non-empty.
                                references.add(
                                    Reference(
                                        name = reference1Name,
                                        phone = reference1Phone,
                                        relationship = reference1Relationship,
                                        yearsKnown = reference1Years.toIntOrNull() ?: 0
                                    )
                                )
                            }
                            if (reference2Name.isNotEmpty() && reference2Phone.isNotEmpty()) {
                                references.add(
                                    Reference(
                                        name = reference2Name,
                                        phone = reference2Phone,
                                        relationship = reference2Relationship,
                                        yearsKnown = reference2Years.toIntOrNull() ?: 0
                                    )
                                )
                            }
                            if (reference3Name.isNotEmpty() && reference3Phone.isNotEmpty()) {
                                references.add(
                                    Reference(
                                        name = reference3Name,
                                        phone = reference3Phone,
                                        relationship = reference3Relationship,
                                        yearsKnown = reference3Years.toIntOrNull() ?: 0
                                    )
                                )
                            }
                            // With no signed-in user, an empty id is sent; this screen does not
                            // block registration in that case.
                            val userId = currentUser?.id ?: ""
                            // The result comes back only through the isLoading, error and
                            // isSuccess flows. The form values stay in place after submitting, so
                            // a failed attempt can be retried without retyping.
                            technicianRegisterViewModel.registerTechnician(
                                userId = userId,
                                name = name,
                                email = email,
                                phone = phone,
                                cedula = cedula,
                                rif = rif,
                                bankData = bankData,
                                specialty = selectedSpecialty,
                                references = references
                            )
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isLoading,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF059669))
                ) {
                    // While isLoading is true, the button is disabled and shows only the spinner,
                    // so a second submit cannot start until the first one finishes.
                    ButtonContent(isLoading = isLoading)
                }
                // The card shows for any non-null error and stays until the view model clears it;
                // editing fields in this screen does not hide it.
                error?.let { errorMessage ->
                    Spacer(modifier = Modifier.height(8.dp))
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(8.dp),
                        colors = CardDefaults.cardColors(containerColor = Color(0xFFFEE2E2))
                    ) {
                        ErrorMessage(error = errorMessage)
                    }
                }
                Spacer(modifier = Modifier.height(16.dp))
                // Only the second Text is clickable, and it just calls onNavigateToTerms.
                // Acceptance is implied by pressing the button; nothing about the terms is stored
                // or sent from this screen.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "Al continuar, aceptas los ",
                        color = Color.White.copy(alpha = 0.8f),
                        fontSize = 12.sp
                    )
                    Text(
                        text = "términos y condiciones",
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier.clickable { onNavigateToTerms() }
                    )
                }
            }
        }
    }

}

/**
 * This is a pure check over the raw strings, with arguments in the same order as the call in the
 * button handler. isNotEmpty counts whitespace, so a field holding only a space passes, and
 * reference years must be non-empty but need not be numeric. Examples: cédula "12345678" with an
 * empty RIF passes the identity clause, filling both fails it, and RIF "J123" alone fails on
 * isRifValid.
 */
private fun isFormValid(
    name: String, email: String, phone: String, cedula: String, rif: String, selectedBank: String, selectedAccountType: String, accountNumber: String, accountHolder: String, selectedSpecialty: String,
    reference1Name: String, reference1Phone: String, reference1Relationship: String, reference1Years: String,
    reference2Name: String, reference2Phone: String, reference2Relationship: String, reference2Years: String,
    reference3Name: String, reference3Phone: String, reference3Relationship: String, reference3Years: String
): Boolean {
    // Exactly one of cédula or RIF must be given; a RIF, if given, must be well-formed
    return name.isNotEmpty() &&
            email.isNotEmpty() &&
            phone.isNotEmpty() &&
            ((cedula.isNotEmpty() && rif.isEmpty()) || (rif.isNotEmpty() && cedula.isEmpty())) &&
            (if (rif.isNotEmpty()) isRifValid(rif) else true) &&
            selectedBank.isNotEmpty() &&
            selectedAccountType.isNotEmpty() &&
            accountNumber.isNotEmpty() &&
            accountHolder.isNotEmpty() &&
            selectedSpecialty.isNotEmpty() &&
            reference1Name.isNotEmpty() &&
            reference1Phone.isNotEmpty() &&
            reference1Relationship.isNotEmpty() &&
            reference1Years.isNotEmpty() &&
            reference2Name.isNotEmpty() &&
            reference2Phone.isNotEmpty() &&
            reference2Relationship.isNotEmpty() &&
            reference2Years.isNotEmpty() &&
            reference3Name.isNotEmpty() &&
            reference3Phone.isNotEmpty() &&
            reference3Relationship.isNotEmpty() &&
            reference3Years.isNotEmpty()
}
/**
 * Public, so code outside this screen can call it. Case, spaces and hyphens are ignored. What
 * remains must be one of V, E, J or G followed by exactly nine digits. "v 12345678-9" becomes
 * "V123456789" and passes, "V-1234567-8" leaves only eight digits and fails, and "P123456789"
 * fails on its letter.
 */
fun isRifValid(raw: String): Boolean {
    val clean = raw.uppercase().replace(" ", "").replace("-", "")
    val regex = Regex("^[VEJG][0-9]{9}$")
    return regex.matches(clean)
}

// The form parts below take the screen's value + change pairs; the existing parts
// (TechnicianRegisterColumnContent, AccountTypeDropdownField, SpecialtyCardContent,
// ReferencesColumnContent) read and write MutableState, so each value goes in as a state whose
// writes call its change handler.
private fun <T> stateOf(current: T, onChange: (T) -> Unit = {}): MutableState<T> = object : MutableState<T> {
    // Reads return the value captured when the wrapper was built, and writes only forward to
    // onChange; the wrapper itself never changes. A written value therefore appears only after the
    // screen's own state updates and recomposition builds a fresh wrapper. Compose does not track
    // reads of this object as snapshot state. With the default onChange, as used for showErrors
    // and rifError, writes are dropped.
    override var value: T
        get() = current
        set(newValue) = onChange(newValue)
    // component1 and component2 support destructuring such as val (value, setValue) = state. They
    // yield the captured value and the change handler.
    override fun component1() = current
    override fun component2() = onChange
}

/**
 * Arguments reach TechnicianRegisterColumnContent by position, in the order name, showErrors,
 * email, phone, cedula, rif, rifError, so swapping two would cross-wire fields. showErrors and
 * rifError are wrapped without a handler and are therefore read-only there. The ColumnScope
 * receiver comes from the Card's content lambda.
 */
@Composable
private fun ColumnScope.PersonalInfoFields(
    name: String, nameChange: (String) -> Unit, email: String, emailChange: (String) -> Unit,
    phone: String, phoneChange: (String) -> Unit, cedula: String, cedulaChange: (String) -> Unit,
    rif: String, rifChange: (String) -> Unit, rifError: String?, showErrors: Boolean
) = TechnicianRegisterColumnContent(
    stateOf(name, nameChange), stateOf(showErrors), stateOf(email, emailChange), stateOf(phone, phoneChange),
    stateOf(cedula, cedulaChange), stateOf(rif, rifChange), stateOf(rifError)
)

/**
 * The bank menu is built inline here, while the account-type menu is delegated to
 * AccountTypeDropdownField. Both use a read-only anchor field that the box opens, and that a
 * selection or a dismiss closes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BankInfoFields(
    bankExpanded: Boolean, bankExpandedChange: (Boolean) -> Unit, selectedBank: String, selectedBankChange: (String) -> Unit,
    showErrors: Boolean, banks: List<String>, accountTypeExpanded: Boolean, accountTypeExpandedChange: (Boolean) -> Unit,
    selectedAccountType: String, selectedAccountTypeChange: (String) -> Unit, accountTypes: List<String>,
    accountNumber: String, accountNumberChange: (String) -> Unit, accountHolder: String, accountHolderChange: (String) -> Unit
) {
    Column(modifier = Modifier.padding(20.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Información Bancaria", color = Color(0xFF1F2937), fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // With readOnly set and a no-op onValueChange, a bank can only be set by picking a menu
        // item. menuAnchor places the menu under this field and lets a tap on the field toggle
        // bankExpanded.
        ExposedDropdownMenuBox(expanded = bankExpanded, onExpandedChange = bankExpandedChange) {
            OutlinedTextField(
                value = selectedBank, onValueChange = {}, readOnly = true, label = { Text("Banco") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = bankExpanded) },
                isError = showErrors && selectedBank.isEmpty(), modifier = Modifier.fillMaxWidth().menuAnchor()
            )
            // Tapping outside closes the menu without changing the selection. Each item passes its
            // own name to selectedBankChange, which in the screen also closes the menu.
            ExposedDropdownMenu(expanded = bankExpanded, onDismissRequest = { bankExpandedChange(false) }) {
                banks.forEach { bank -> DropdownMenuItem(text = { Text(bank) }, onClick = { selectedBankChange(bank) }) }
            }
        }
        ExposedDropdownMenuBox(expanded = accountTypeExpanded, onExpandedChange = accountTypeExpandedChange) {
            // AccountTypeDropdownField returns a function, which is invoked here with this
            // dropdown box's scope. The selection and the open flag go in as writable states;
            // showErrors goes in read-only.
            AccountTypeDropdownField(
                stateOf(selectedAccountType, selectedAccountTypeChange), stateOf(showErrors),
                stateOf(accountTypeExpanded, accountTypeExpandedChange), accountTypes
            )(this)
        }
        // KeyboardType.Number only chooses the keyboard. Input is not filtered, so pasted or typed
        // non-digits are kept, and validation checks only that the field is non-empty.
        OutlinedTextField(
            value = accountNumber, onValueChange = accountNumberChange, label = { Text("Número de cuenta") },
            isError = showErrors && accountNumber.isEmpty(), modifier = Modifier.fillMaxWidth(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )
        OutlinedTextField(
            value = accountHolder, onValueChange = accountHolderChange, label = { Text("Titular de la cuenta") },
            isError = showErrors && accountHolder.isEmpty(), modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Same adapter pattern as above: SpecialtyCardContent takes the open flag, the selection and
 * showErrors by position. It returns a function that is applied to this ColumnScope.
 */
@Composable
private fun ColumnScope.SpecialtyFields(
    specialtyExpanded: Boolean, specialtyExpandedChange: (Boolean) -> Unit, selectedSpecialty: String,
    selectedSpecialtyChange: (String) -> Unit, showErrors: Boolean, specialties: List<String>
) = SpecialtyCardContent(
    stateOf(specialtyExpanded, specialtyExpandedChange), stateOf(selectedSpecialty, selectedSpecialtyChange),
    stateOf(showErrors), specialties
)(this)

/**
 * These are small internal building blocks for a specialty dropdown; each wraps a single Material
 * call with fixed content.
 */
@Composable
internal fun SpecialtyFieldLabel() = Text("Especialidad")

/**
 * A null contentDescription makes accessibility services treat the icon as decorative.
 */
@Composable
internal fun SpecialtyFieldIcon() = Icon(Icons.Default.Build, contentDescription = null)

/**
 * Reads expanded.value on every composition, so the arrow flips when the state passed in changes.
 * Given a stateOf wrapper, it reflects the value captured at that recomposition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun SpecialtyTrailingIcon(expanded: MutableState<Boolean>) = ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value)

@Composable
internal fun SpecialtyMenuItemText(specialty: String) = Text(specialty)

/**
 * ReferencesColumnContent takes reference 1's name first, then showErrors, then the remaining
 * reference fields in order. The Content member of its result is called through with, so whatever
 * Content emits is drawn into the card's column.
 */
@Composable
private fun ColumnScope.ReferenceFields(
    reference1Name: String, reference1NameChange: (String) -> Unit, reference1Phone: String, reference1PhoneChange: (String) -> Unit,
    reference1Relationship: String, reference1RelationshipChange: (String) -> Unit, reference1Years: String, reference1YearsChange: (String) -> Unit,
    reference2Name: String, reference2NameChange: (String) -> Unit, reference2Phone: String, reference2PhoneChange: (String) -> Unit,
    reference2Relationship: String, reference2RelationshipChange: (String) -> Unit, reference2Years: String, reference2YearsChange: (String) -> Unit,
    reference3Name: String, reference3NameChange: (String) -> Unit, reference3Phone: String, reference3PhoneChange: (String) -> Unit,
    reference3Relationship: String, reference3RelationshipChange: (String) -> Unit, reference3Years: String, reference3YearsChange: (String) -> Unit,
    showErrors: Boolean
) = with(
    ReferencesColumnContent(
        stateOf(reference1Name, reference1NameChange), stateOf(showErrors), stateOf(reference1Phone, reference1PhoneChange),
        stateOf(reference1Relationship, reference1RelationshipChange), stateOf(reference1Years, reference1YearsChange),
        stateOf(reference2Name, reference2NameChange), stateOf(reference2Phone, reference2PhoneChange),
        stateOf(reference2Relationship, reference2RelationshipChange), stateOf(reference2Years, reference2YearsChange),
        stateOf(reference3Name, reference3NameChange), stateOf(reference3Phone, reference3PhoneChange),
        stateOf(reference3Relationship, reference3RelationshipChange), stateOf(reference3Years, reference3YearsChange)
    )
) { Content() }

@Composable
private fun ButtonContent(isLoading: Boolean) {
    // The spinner replaces the label completely while loading; its size and stroke are fixed
    // values, not derived from the text size.
    if (isLoading) {
        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
    } else {
        Text("Registrarme como Técnico", fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
}

// Private to this file: ModernDepositScreen has its own ErrorMessage(errorMessage).
@Composable
private fun ErrorMessage(error: String) {
    // Shows the view model's message unchanged; the pale red background comes from the surrounding
    // card, not from this Text.
    Text(text = error, color = Color(0xFFDC2626), fontSize = 14.sp, modifier = Modifier.padding(12.dp))
}

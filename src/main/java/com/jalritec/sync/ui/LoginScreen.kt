/*
 * Signs the user in and, on success, stores the tokens and moves on to choosing a workspace. The
 * local signIn function checks the fields, sets Loading, then posts the credentials in the
 * screen's coroutine scope and folds the result into one AuthState. That state drives both the
 * error text and the button. Only a Success saves the tokens, records the sign-in time and
 * navigates away.
 */
package com.jalritec.sync.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.google.gson.Gson
import com.jalritec.sync.auth.TokenManager
import com.jalritec.sync.data.model.ApiErrorResponse
import com.jalritec.sync.data.model.AuthState
import com.jalritec.sync.data.model.LoginRequest
import com.jalritec.sync.network.RetrofitInstance
import com.jalritec.sync.settings.AppSettings
import kotlinx.coroutines.launch

/** Sign-in with e-mail and password; on success the workspace is chosen next. */
@Composable
fun LoginScreen(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // One state covers idle, loading, error and success, so the error text and the spinner can
    // never both show.
    var state by remember { mutableStateOf<AuthState>(AuthState.Idle) }

    fun signIn() {
        // Blank fields fail locally with no request sent. A password made only of spaces counts as
        // blank.
        if (email.isBlank() || password.isBlank()) {
            state = AuthState.Error("Enter your e-mail and your password.")
            return
        }
        // Loading disables the button, so a second tap cannot start another request while this one
        // runs.
        state = AuthState.Loading
        scope.launch {
            // Every branch of the try expression yields an AuthState, and it is assigned in a
            // single step.
            state = try {
                // Only the e-mail is trimmed. The password is sent exactly as typed.
                val response = RetrofitInstance.apiService.login(LoginRequest(email.trim(), password))
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    AuthState.Success(body)
                } else {
                    // The error body is read as ApiErrorResponse for its message. A missing body,
                    // bad JSON or a null message falls back to the status code, for example
                    // "Sign-in failed (401)."
                    val message = runCatching {
                        Gson().fromJson(response.errorBody()?.string(), ApiErrorResponse::class.java)?.message
                    }.getOrNull()
                    AuthState.Error(message ?: "Sign-in failed (${response.code()}).")
                }
            } catch (e: Exception) {
                // Every exception from the request lands here, and all of them show the connection
                // message.
                AuthState.Error("No connection to the server. Check the controller's connection and try again.")
            }
            (state as? AuthState.Success)?.response?.let { login ->
                TokenManager(context).saveTokens(login.accessToken, login.refreshToken, login.userId, login.username, login.workspaceId)
                // Recorded per workspace id after the tokens are saved.
                AppSettings.getInstance(context).setSignInTime(login.workspaceId, System.currentTimeMillis())
                // popUpTo(0) inclusive clears the whole back stack, so Back from the workspace
                // screen cannot return to sign-in.
                navController.navigate("workspace/${WorkspaceMode.AFTER_SIGN_IN}") { popUpTo(0) { inclusive = true } }
            }
        }
    }

    Surface(Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
        Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
            // Caps the form at 420 dp wide, centred on large screens.
            Column(Modifier.widthIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                Text("Sign in", fontSize = 28.sp, fontWeight = FontWeight.Bold)
                Text(
                    "Use your JalriTec account to copy the drone's photos and flight logs to your jobs.",
                    fontSize = 14.sp, color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                OutlinedTextField(
                    value = email, onValueChange = { email = it }, label = { Text("E-mail") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = password, onValueChange = { password = it }, label = { Text("Password") }, singleLine = true,
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), modifier = Modifier.fillMaxWidth()
                )
                (state as? AuthState.Error)?.let { Text(it.message, color = MaterialTheme.colorScheme.error, fontSize = 14.sp) }
                // The button is enabled again after an error so the user can retry. While loading,
                // a spinner replaces the label.
                Button(onClick = { signIn() }, enabled = state != AuthState.Loading, modifier = Modifier.fillMaxWidth()) {
                    if (state == AuthState.Loading) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                    else Text("Sign in")
                }
            }
        }
    }
}

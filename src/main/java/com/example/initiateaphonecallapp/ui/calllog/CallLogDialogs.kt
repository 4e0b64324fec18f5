/*
 * The dialogs that add a contact (from a call record, or empty from the contact screen) and that
 * confirm a success. Confirm refuses an empty name or phone.
 */
package com.example.initiateaphonecallapp.ui.calllog

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

/**
 * The dialog keeps its own field state and does not close on confirm; the caller decides when to
 * drop it, as the call log screen does after a code 200 result.
 */
@Composable
fun AddContactFromCallDialog(
    phoneNumber: String,
    onDismiss: () -> Unit,
    onConfirm: (String, String) -> Unit
) {
    // remember has no key, so the fields keep their values across recompositions, and a later
    // change of phoneNumber does not reset phone.
    var name by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf(phoneNumber) }
    // An empty string means no message. It is set only by a refused confirm and stays until the
    // dialog leaves composition.
    var error by remember { mutableStateOf("") }

    // Confirm checks isBlank, so whitespace-only input is refused. Accepted input is trimmed
    // before onConfirm, so "  A  " arrives as "A".
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("添加联系人") },
        text = {
            Column {
                OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("姓名") })
                OutlinedTextField(value = phone, onValueChange = { phone = it }, label = { Text("电话") })
                if (error.isNotEmpty()) Text(error, color = MaterialTheme.colorScheme.error)
            }
        },
        confirmButton = {
            TextButton(onClick = {
                if (name.isBlank() || phone.isBlank()) error = "姓名和电话不能为空"
                else onConfirm(name.trim(), phone.trim())
            }) { Text("添加") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}

/**
 * A tap outside and the confirm button both go through the same onDismiss.
 */
@Composable
fun SuccessDialog(message: String, onDismiss: () -> Unit) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("成功") },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onDismiss) { Text("确定") } }
    )
}

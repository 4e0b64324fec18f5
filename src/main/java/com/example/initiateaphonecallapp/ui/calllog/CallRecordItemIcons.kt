/*
 * Builds two icons tinted with the theme's primary color, add-contact and call-back, as private
 * composable lambdas. Each is wrapped once, when the object initializes, into a keyed composable
 * lambda exposed as a field and a getter. The tint is read from MaterialTheme inside the lambda,
 * so it follows whichever color scheme applies where the icon is composed.
 */
@file:Suppress("unused", "UNCHECKED_CAST")

package com.example.initiateaphonecallapp.ui.calllog

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Call
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Holds the shared icon lambdas of a call record item, each keyed for recomposition.
object CallRecordItemIcons {
  // "Add contact" icon in the primary color
  private val addContactIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Add,
      contentDescription = "添加联系人",
      tint = MaterialTheme.colorScheme.primary
    )
  }

  // "Call back" icon in the primary color
  private val callBackIcon: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.Call,
      contentDescription = "回拨",
      tint = MaterialTheme.colorScheme.primary
    )
  }

  /**
   * The wrapper passes false as the tracked flag. The icon's content description gives screen
   * readers its label.
   */
  @JvmField
  var addContactLambda: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-1829232871, false, addContactIcon) as Function2<Composer, Int, Unit>

  @JvmField
  var callBackLambda: Function2<Composer, Int, Unit> =
    composableLambdaInstance(891719760, false, callBackIcon) as Function2<Composer, Int, Unit>

  /**
   * Returns the current value of the public var field.
   */
  fun getAddContactLambda(): Function2<Composer, Int, Unit> = addContactLambda

  fun getCallBackLambda(): Function2<Composer, Int, Unit> = callBackLambda
}

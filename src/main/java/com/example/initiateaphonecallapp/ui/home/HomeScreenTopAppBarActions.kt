/*
 * Draws the one action button in the home top bar, and tapping it calls the caller's onLogout
 * directly.
 */
package com.example.initiateaphonecallapp.ui.home

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun RowScope.HomeScreenTopAppBarActions(onLogout:() -> Unit) {
    IconButton(onClick = onLogout, content = HomeScreenSingletons.INSTANCE.getLogoutIcon())
}

/*
 * Builds the home top app bar and passes onLogout through its actions slot to
 * HomeScreenTopAppBarActions.
 */
package com.example.initiateaphonecallapp.ui.home

import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

@Composable
internal fun HomeScreenTopAppBar(onLogout:() -> Unit) {
    TopAppBar(title = HomeScreenSingletons.INSTANCE.getTitle(), actions = { HomeScreenTopAppBarActions(onLogout) })
}

/*
 * Builds the home top app bar and passes onLogout through its actions slot to
 * HomeScreenTopAppBarActions.
 */
package com.example.initiateaphonecallapp.ui.home

import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

@Composable
internal fun HomeScreenTopAppBar(onLogout:() -> Unit) {
    TopAppBar(title = `ComposableSingletons$HomeScreenKt`.INSTANCE.`getLambda_1$app_release`(), actions = { HomeScreenTopAppBarActions(onLogout) })
}

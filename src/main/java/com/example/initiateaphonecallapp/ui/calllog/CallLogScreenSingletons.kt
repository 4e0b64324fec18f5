/*
 * Wraps seven composable bodies, each held by a separately named singleton class, as keyed
 * composable lambdas. Each is created once when the object initializes and can be read through a
 * matching getter. Five have the shape of a composable with no receiver, taking a Composer and an
 * Int of change flags. Two also take a RowScope receiver. The file-level Suppress covers the
 * unchecked casts to these function types.
 */
@file:Suppress("unused", "UNCHECKED_CAST")

package com.example.initiateaphonecallapp.ui.calllog

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Holds the shared composable lambdas of the call log screen, each keyed for recomposition.
object CallLogScreenSingletons {
  /**
   * Each field pairs a fixed integer key with the body's INSTANCE and passes false as the tracked
   * flag. The cast to the plain function type is unchecked because generic arguments are erased at
   * runtime.
   */
  @JvmField
  var titleLambda: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-723013727, false, CallLogTitle.INSTANCE) as Function2<Composer, Int, Unit>

  @JvmField
  var refreshIconLambda: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-680024751, false, CallLogRefreshIcon.INSTANCE) as Function2<Composer, Int, Unit>

  @JvmField
  var emptyTextLambda: Function2<Composer, Int, Unit> =
    composableLambdaInstance(1379897746, false, CallLogEmptyText.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * This field and confirmTextLambda take a RowScope receiver, so they fit only content slots that
   * supply one.
   */
  @JvmField
  var retryTextLambda: Function3<RowScope, Composer, Int, Any?> =
    composableLambdaInstance(-366016709, false, CallLogRetryText.INSTANCE)

  @JvmField
  var playbackErrorTitleLambda: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-172660313, false, CallLogPlaybackErrorTitle.INSTANCE) as Function2<Composer, Int, Unit>

  @JvmField
  var loadingLambda: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-1163854973, false, CallLogLoading.INSTANCE) as Function2<Composer, Int, Unit>

  @JvmField
  var confirmTextLambda: Function3<RowScope, Composer, Int, Any?> =
    composableLambdaInstance(-386342105, false, CallLogConfirmText.INSTANCE)

  /**
   * Each getter returns the field's current value. Because the fields are public vars, any
   * reassignment is seen by every later getter call.
   */
  fun getTitleLambda(): Function2<Composer, Int, Unit> = titleLambda

  fun getRefreshIconLambda(): Function2<Composer, Int, Unit> = refreshIconLambda

  fun getEmptyTextLambda(): Function2<Composer, Int, Unit> = emptyTextLambda

  fun getRetryTextLambda(): Function3<RowScope, Composer, Int, Any?> = retryTextLambda

  fun getPlaybackErrorTitleLambda(): Function2<Composer, Int, Unit> = playbackErrorTitleLambda

  fun getLoadingLambda(): Function2<Composer, Int, Unit> = loadingLambda

  fun getConfirmTextLambda(): Function3<RowScope, Composer, Int, Any?> = confirmTextLambda
}

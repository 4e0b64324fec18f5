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
object `ComposableSingletons$CallLogScreenKt` {
  /**
   * Each field pairs a fixed integer key with the body's INSTANCE and passes false as the tracked
   * flag. The cast to the plain function type is unchecked because generic arguments are erased at
   * runtime.
   */
  @JvmField
  var lambda_1: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-723013727, false, `ComposableSingletons$CallLogScreenKt$1`.INSTANCE) as Function2<Composer, Int, Unit>

  @JvmField
  var lambda_2: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-680024751, false, `ComposableSingletons$CallLogScreenKt$2`.INSTANCE) as Function2<Composer, Int, Unit>

  @JvmField
  var lambda_3: Function2<Composer, Int, Unit> =
    composableLambdaInstance(1379897746, false, `ComposableSingletons$CallLogScreenKt$3`.INSTANCE) as Function2<Composer, Int, Unit>

  /**
   * This field and lambda_7 take a RowScope receiver, so they fit only content slots that supply
   * one.
   */
  @JvmField
  var lambda_4: Function3<RowScope, Composer, Int, Any?> =
    composableLambdaInstance(-366016709, false, `ComposableSingletons$CallLogScreenKt$4`.INSTANCE)

  @JvmField
  var lambda_5: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-172660313, false, `ComposableSingletons$CallLogScreenKt$5`.INSTANCE) as Function2<Composer, Int, Unit>

  @JvmField
  var lambda_6: Function2<Composer, Int, Unit> =
    composableLambdaInstance(-1163854973, false, `ComposableSingletons$CallLogScreenKt$6`.INSTANCE) as Function2<Composer, Int, Unit>

  @JvmField
  var lambda_7: Function3<RowScope, Composer, Int, Any?> =
    composableLambdaInstance(-386342105, false, `ComposableSingletons$CallLogScreenKt$7`.INSTANCE)

  /**
   * Each getter returns the field's current value. Because the fields are public vars, any
   * reassignment is seen by every later getter call.
   */
  fun `getLambda_1$app_release`(): Function2<Composer, Int, Unit> = lambda_1

  fun `getLambda_2$app_release`(): Function2<Composer, Int, Unit> = lambda_2

  fun `getLambda_3$app_release`(): Function2<Composer, Int, Unit> = lambda_3

  fun `getLambda_4$app_release`(): Function3<RowScope, Composer, Int, Any?> = lambda_4

  fun `getLambda_5$app_release`(): Function2<Composer, Int, Unit> = lambda_5

  fun `getLambda_6$app_release`(): Function2<Composer, Int, Unit> = lambda_6

  fun `getLambda_7$app_release`(): Function3<RowScope, Composer, Int, Any?> = lambda_7
}

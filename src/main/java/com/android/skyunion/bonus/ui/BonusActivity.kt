package com.android.skyunion.bonus.ui

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.android.skyunion.bonus.R

class BonusActivity : AppCompatActivity() {

  /**
   * Adds BonusFragment into bonusFrame on the first onCreate call only, not when savedInstanceState
   * is present.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_bonus)
    if (savedInstanceState == null) {
      supportFragmentManager
          .beginTransaction()
          .add(R.id.bonusFrame, BonusFragment())
          .commit()
    }
  }
}

package com.android.skyunion.bonus.ui

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.android.skyunion.bonus.R

class BonusActivity : AppCompatActivity() {

  /**
   * Adds BonusFragment into bonusFrame on every onCreate call, including when savedInstanceState
   * is present.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_bonus)
    supportFragmentManager
        .beginTransaction()
        .add(R.id.bonusFrame, BonusFragment())
        .commit()
  }
}

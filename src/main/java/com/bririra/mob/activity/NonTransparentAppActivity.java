package com.bririra.mob.activity;

/**
 * 默认非透明activity
 */
public class NonTransparentAppActivity extends AppActivity {
}

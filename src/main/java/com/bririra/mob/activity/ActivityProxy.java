package com.bririra.mob.activity;

/**
 * Single-instance host activity for the block's activities.
 */
public class ActivityProxy extends AppActivity {
}

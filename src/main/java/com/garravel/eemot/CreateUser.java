/*
 * Declares an activity screen that adds nothing to AppCompatActivity's default behaviour.
 */
package com.garravel.eemot;

import androidx.appcompat.app.AppCompatActivity;

public class CreateUser extends AppCompatActivity {
}

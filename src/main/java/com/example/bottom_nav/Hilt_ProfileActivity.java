package com.example.bottom_nav;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of ProfileActivity. Hilt's processor would generate it to inject members; nothing is
 * injected here, so it is the plain activity.
 */
public abstract class Hilt_ProfileActivity extends AppCompatActivity {
}

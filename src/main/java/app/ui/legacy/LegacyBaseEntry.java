package app.ui.legacy;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Declares nothing of its own; every member comes from AppCompatActivity.
 */
public class LegacyBaseEntry extends AppCompatActivity {
}

package com.rennedor;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the camera screen. The storage permission itself is checked in ImageViewActivity.
 */
public class CheckPermissonActivity extends AppCompatActivity {
}

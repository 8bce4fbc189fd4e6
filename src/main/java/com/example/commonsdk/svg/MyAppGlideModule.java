/*
 * Empty AppGlideModule subclass that overrides none of Glide's defaults.
 */
package com.example.commonsdk.svg;

import com.bumptech.glide.module.AppGlideModule;

public class MyAppGlideModule extends AppGlideModule {}

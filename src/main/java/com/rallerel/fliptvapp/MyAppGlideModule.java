/*
 * Empty AppGlideModule that lets Glide's annotation processor generate the app's Glide API.
 */
package com.rallerel.fliptvapp;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public final class MyAppGlideModule extends AppGlideModule {
}

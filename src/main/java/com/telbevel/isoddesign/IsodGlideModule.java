package com.telbevel.isoddesign;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Lets Glide's annotation processor generate GlideApp for this app.
 */
@GlideModule
public final class IsodGlideModule extends AppGlideModule {
}

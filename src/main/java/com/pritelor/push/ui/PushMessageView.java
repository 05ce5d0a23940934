package com.pritelor.push.ui;

import com.pritelor.screen.ScreenSpec;

/**
 * The screen that shows one push message.
 */
public interface PushMessageView extends ScreenSpec {
}

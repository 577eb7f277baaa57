/*
 * Gson type token that keeps the generic type ArrayList<BleAdvConfig> at runtime for list
 * deserialization, and stores the fragment it was created for.
 */
package com.alveno.blemanager.fragment;

import com.alveno.blelib.BleAdvConfig;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class AdvertiserConfigListToken extends TypeToken<ArrayList<BleAdvConfig>> {

	final AdvertiserFragment fragment;

	AdvertiserConfigListToken(AdvertiserFragment fragment) {
		this.fragment = fragment;
	}
}

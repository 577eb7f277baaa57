package com.mikepenz.iconics.typeface.library.ionicons;

import android.graphics.Typeface;

import com.alveno.blemanager.R;
import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Ionicons iconics typeface: only the members this app calls (and those
 * ITypeface requires). The font is a copy of DejaVu Sans Mono (res/font/ionicons_stand_in.ttf);
 * each icon is a glyph of it that resembles the original icon.
 */
public class Ionicons implements ITypeface {

	private static Ionicons instance;
	private static Map<String, Character> chars;

	/** The icons the app uses; key prefix "ion". */
	public enum Icon implements IIcon {
		ion_social_windows('\u229e'), // SQUARED PLUS, a four-pane window
		ion_social_apple('\u2318'); // PLACE OF INTEREST SIGN, the Mac command key

		private final char character;

		Icon(char character) {
			this.character = character;
		}

		@Override
		public String getFormattedName() {
			return "{" + name() + "}";
		}

		@Override
		public String getName() {
			return name();
		}

		@Override
		public char getCharacter() {
			return character;
		}

		@Override
		public ITypeface getTypeface() {
			if (instance == null)
				instance = new Ionicons();
			return instance;
		}
	}

	@Override
	public Typeface getRawTypeface() {
		// Loads getFontRes() through the application context that Iconics holds.
		return ITypeface.DefaultImpls.getRawTypeface(this);
	}

	@Override
	public int getFontRes() {
		return R.font.ionicons_stand_in;
	}

	@Override
	public Map<String, Character> getCharacters() {
		if (chars == null) {
			HashMap<String, Character> map = new HashMap<>();
			for (Icon icon : Icon.values())
				map.put(icon.name(), icon.getCharacter());
			chars = map;
		}
		return chars;
	}

	@Override
	public String getMappingPrefix() {
		return "ion";
	}

	@Override
	public String getFontName() {
		return "Ionicons";
	}

	@Override
	public String getVersion() {
		return "2.37"; // version of the copied DejaVu font
	}

	@Override
	public int getIconCount() {
		return getCharacters().size();
	}

	@Override
	public List<String> getIcons() {
		List<String> icons = new ArrayList<>();
		for (Icon icon : Icon.values())
			icons.add(icon.name());
		return icons;
	}

	@Override
	public String getAuthor() {
		return "DejaVu fonts team";
	}

	@Override
	public String getUrl() {
		return "https://dejavu-fonts.github.io";
	}

	@Override
	public String getDescription() {
		return "Two glyphs of DejaVu Sans Mono in place of the Ionicons icons";
	}

	@Override
	public String getLicense() {
		return "Bitstream Vera Fonts Copyright, DejaVu changes public domain";
	}

	@Override
	public String getLicenseUrl() {
		return "https://dejavu-fonts.github.io/License.html";
	}

	@Override
	public IIcon getIcon(String key) {
		return Icon.valueOf(key);
	}
}

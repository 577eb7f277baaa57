/*
 * Maps Bluetooth SIG company identifiers, as found in manufacturer specific advertising data, to
 * company names through one array indexed directly by ID. A static initializer builds companyNames
 * from two tables. In the first, a name's position is its ID. The second holds sparse id/name
 * pairs, and its last pair sets the array size. isValidCompanyID bounds-checks an ID and tests for
 * a non-null slot. getCompanyName relies on it, so unknown, negative or out-of-range IDs give null
 * rather than an exception.
 */
package com.alveno.blelib.spec;

/**
 * Company identifiers assigned by the Bluetooth SIG (manufacturer specific data).
 */
public class BleCompanyID {

	/** Names of the consecutive IDs 0x0000-0x00FF. */
	private static final String[] FIRST_IDS = {
		/* 0x0000 */ "Ericsson AB", "Nokia Mobile Phones", "Intel Corp.", "IBM Corp.",
		/* 0x0004 */ "Toshiba Corp.", "3Com", "Microsoft", "Lucent",
		/* 0x0008 */ "Motorola", "Infineon Technologies AG", "Qualcomm Technologies International, Ltd. (QTIL)", "Silicon Wave",
		/* 0x000C */ "Digianswer A/S", "Texas Instruments Inc.", "Ceva, Inc.", "Broadcom Corporation",
		/* 0x0010 */ "Mitel Semiconductor", "Widcomm, Inc.", "Zeevo, Inc.", "Atmel Corporation",
		/* 0x0014 */ "Mitsubishi Electric Corporation", "RTX A/S", "KC Technology Inc.", "NewLogic",
		/* 0x0018 */ "Transilica, Inc.", "Rohde & Schwarz GmbH & Co. KG", "TTPCom Limited", "Signia Technologies, Inc.",
		/* 0x001C */ "Conexant Systems Inc.", "Qualcomm", "Inventel", "AVM Berlin",
		/* 0x0020 */ "BandSpeed, Inc.", "Mansella Ltd", "NEC Corporation", "WavePlus Technology Co., Ltd.",
		/* 0x0024 */ "Alcatel", "NXP Semiconductors", "C Technologies", "Open Interface",
		/* 0x0028 */ "RF Micro Devices", "Hitachi Ltd", "Symbol Technologies, Inc.", "Tenovis",
		/* 0x002C */ "Macronix International Co. Ltd.", "GCT Semiconductor", "Norwood Systems", "MewTel Technology Inc.",
		/* 0x0030 */ "ST Microelectronics", "Synopsys, Inc.", "Red-M (Communications) Ltd", "Commil Ltd",
		/* 0x0034 */ "Computer Access Technology Corporation (CATC)", "Eclipse (HQ Espana) S.L.", "Renesas Electronics Corporation", "Mobilian Corporation",
		/* 0x0038 */ "Syntronix Corporation", "Integrated System Solution Corp.", "Panasonic Corporation", "Gennum Corporation",
		/* 0x003C */ "BlackBerry Limited", "IPextreme, Inc.", "Systems and Chips, Inc.", "Bluetooth SIG, Inc.",
		/* 0x0040 */ "Seiko Epson Corporation", "Integrated Silicon Solution Taiwan, Inc.", "CONWISE Technology Corporation Ltd", "PARROT AUTOMOTIVE SAS",
		/* 0x0044 */ "Socket Mobile", "Atheros Communications, Inc.", "MediaTek, Inc.", "Bluegiga",
		/* 0x0048 */ "Marvell Technology Group Ltd.", "3DSP Corporation", "Accel Semiconductor Ltd.", "Continental Automotive Systems",
		/* 0x004C */ "Apple, Inc.", "Staccato Communications, Inc.", "Avago Technologies", "APT Ltd.",
		/* 0x0050 */ "SiRF Technology, Inc.", "Tzero Technologies, Inc.", "J&M Corporation", "Free2move AB",
		/* 0x0054 */ "3DiJoy Corporation", "Plantronics, Inc.", "Sony Ericsson Mobile Communications", "Harman International Industries, Inc.",
		/* 0x0058 */ "Vizio, Inc.", "Nordic Semiconductor ASA", "EM Microelectronic-Marin SA", "Ralink Technology Corporation",
		/* 0x005C */ "Belkin International, Inc.", "Realtek Semiconductor Corporation", "Stonestreet One, LLC", "Wicentric, Inc.",
		/* 0x0060 */ "RivieraWaves S.A.S", "RDA Microelectronics", "Gibson Guitars", "MiCommand Inc.",
		/* 0x0064 */ "Band XI International, LLC", "HP, Inc.", "9Solutions Oy", "GN Audio A/S",
		/* 0x0068 */ "General Motors", "A&D Engineering, Inc.", "MindTree Ltd.", "Polar Electro OY",
		/* 0x006C */ "Beautiful Enterprise Co., Ltd.", "BriarTek, Inc", "Summit Data Communications, Inc.", "Sound ID",
		/* 0x0070 */ "Monster, LLC", "connectBlue AB", "ShangHai Super Smart Electronics Co. Ltd.", "Group Sense Ltd.",
		/* 0x0074 */ "Zomm, LLC", "Samsung Electronics Co. Ltd.", "Creative Technology Ltd.", "Laird Technologies",
		/* 0x0078 */ "Nike, Inc.", "lesswire AG", "MStar Semiconductor, Inc.", "Hanlynn Technologies",
		/* 0x007C */ "A & R Cambridge", "Seers Technology Co., Ltd.", "Sports Tracking Technologies Ltd.", "Autonet Mobile",
		/* 0x0080 */ "DeLorme Publishing Company, Inc.", "WuXi Vimicro", "Sennheiser Communications A/S", "TimeKeeping Systems, Inc.",
		/* 0x0084 */ "Ludus Helsinki Ltd.", "BlueRadios, Inc.", "Equinux AG", "Garmin International, Inc.",
		/* 0x0088 */ "Ecotest", "GN Hearing A/S", "Jawbone", "Topcon Positioning Systems, LLC",
		/* 0x008C */ "Gimbal Inc.", "Zscan Software", "Quintic Corp", "Telit Wireless Solutions GmbH",
		/* 0x0090 */ "Funai Electric Co., Ltd.", "Advanced PANMOBIL systems GmbH & Co. KG", "ThinkOptics, Inc.", "Universal Electronics, Inc.",
		/* 0x0094 */ "Airoha Technology Corp.", "NEC Lighting, Ltd.", "ODM Technology, Inc.", "ConnecteDevice Ltd.",
		/* 0x0098 */ "zero1.tv GmbH", "i.Tech Dynamic Global Distribution Ltd.", "Alpwise", "Jiangsu Toppower Automotive Electronics Co., Ltd.",
		/* 0x009C */ "Colorfy, Inc.", "Geoforce Inc.", "Bose Corporation", "Suunto Oy",
		/* 0x00A0 */ "Kensington Computer Products Group", "SR-Medizinelektronik", "Vertu Corporation Limited", "Meta Watch Ltd.",
		/* 0x00A4 */ "LINAK A/S", "OTL Dynamics LLC", "Panda Ocean Inc.", "Visteon Corporation",
		/* 0x00A8 */ "ARP Devices Limited", "Marelli Europe S.p.A.", "CAEN RFID srl", "Ingenieur-Systemgruppe Zahn GmbH",
		/* 0x00AC */ "Green Throttle Games", "Peter Systemtechnik GmbH", "Omegawave Oy", "Cinetix",
		/* 0x00B0 */ "Passif Semiconductor Corp", "Saris Cycling Group, Inc", "Bekey A/S", "Clarinox Technologies Pty. Ltd.",
		/* 0x00B4 */ "BDE Technology Co., Ltd.", "Swirl Networks", "Meso international", "TreLab Ltd",
		/* 0x00B8 */ "Qualcomm Innovation Center, Inc. (QuIC)", "Johnson Controls, Inc.", "Starkey Hearing Technologies", "S-Power Electronics Limited",
		/* 0x00BC */ "Ace Sensor Inc", "Aplix Corporation", "AAMP of America", "Stalmart Technology Limited",
		/* 0x00C0 */ "AMICCOM Electronics Corporation", "Shenzhen Excelsecu Data Technology Co.,Ltd", "Geneq Inc.", "adidas AG",
		/* 0x00C4 */ "LG Electronics", "Onset Computer Corporation", "Selfly BV", "Quuppa Oy.",
		/* 0x00C8 */ "GeLo Inc", "Evluma", "MC10", "Binauric SE",
		/* 0x00CC */ "Beats Electronics", "Microchip Technology Inc.", "Eve Systems GmbH", "ARCHOS SA",
		/* 0x00D0 */ "Dexcom, Inc.", "Polar Electro Europe B.V.", "Dialog Semiconductor B.V.", "Taixingbang Technology (HK) Co,. LTD.",
		/* 0x00D4 */ "Kawantech", "Austco Communication Systems", "Timex Group USA, Inc.", "Qualcomm Technologies, Inc.",
		/* 0x00D8 */ "Qualcomm Connected Experiences, Inc.", "Voyetra Turtle Beach", "txtr GmbH", "Snuza (Pty) Ltd",
		/* 0x00DC */ "Procter & Gamble", "Hosiden Corporation", "Muzik LLC", "Misfit Wearables Corp",
		/* 0x00E0 */ "Google", "Danlers Ltd", "Semilink Inc", "inMusic Brands, Inc",
		/* 0x00E4 */ "L.S. Research, Inc.", "Eden Software Consultants Ltd.", "Freshtemp", "KS Technologies",
		/* 0x00E8 */ "ACTS Technologies", "Vtrack Systems", "Nielsen-Kellerman Company", "Server Technology, Inc.",
		/* 0x00EC */ "BioResearch Associates", "Jolly Logic, LLC", "Above Average Outcomes, Inc.", "Bitsplitters GmbH",
		/* 0x00F0 */ "PayPal, Inc.", "Witron Technology Limited", "Morse Project Inc.", "Kent Displays Inc.",
		/* 0x00F4 */ "Nautilus Inc.", "Smartifier Oy", "Elcometer Limited", "VSN Technologies, Inc.",
		/* 0x00F8 */ "AceUni Corp., Ltd.", "StickNFind", "Crystal Alarm AB", "KOUKAAM a.s.",
		/* 0x00FC */ "Delphi Corporation", "ValenceTech Limited", "Stanley Black and Decker", "Typo Products, LLC",
	};

	/** Further IDs, as id/name pairs in ascending order. */
	private static final Object[] OTHER_IDS = {
		0x0100, "TomTom International BV", 0x0103, "Bang & Olufsen A/S", 0x0118, "Radius Networks, Inc.",
		0x012D, "Sony Corporation", 0x0131, "Cypress Semiconductor", 0x0157, "Anhui Huami Information Technology Co., Ltd.",
		0x015D, "Estimote, Inc.", 0x0171, "Amazon.com Services LLC", 0x018E, "Fitbit, Inc.",
		0x01DA, "Logitech International SA", 0x01DD, "Koninklijke Philips N.V.", 0x02E5, "Espressif Systems (Shanghai) Co., Ltd.",
		0x02FF, "Silicon Laboratories", 0x038F, "Xiaomi Inc.", 0x0397, "LEGO System A/S", 0x0499, "Ruuvi Innovations Ltd.",
	};

	/** Company names indexed by company ID; null for IDs not in the table. */
	public static final String[] companyNames;

	static {
		// The array is sized from the last pair's ID, so the pairs must stay in ascending order.
		// With 0x0499 last, the array holds 0x049A = 1178 slots. If an ID larger than the last one
		// were placed earlier, the loop below would throw ArrayIndexOutOfBoundsException.
		// OTHER_IDS.length - 2 is the ID half of the final pair.
		companyNames = new String[(Integer) OTHER_IDS[OTHER_IDS.length - 2] + 1];
		// The dense names go into slots 0 to FIRST_IDS.length - 1, so each name's array position
		// equals its ID. This requires the array to be at least as long as FIRST_IDS, which holds
		// as long as the sparse IDs reach past it.
		System.arraycopy(FIRST_IDS, 0, companyNames, 0, FIRST_IDS.length);
		// Steps two entries at a time over the id/name pairs: i = 0 puts the string at index 1
		// into slot 0x0100, and i = 2 puts index 3 into slot 0x0103. Slots between sparse IDs,
		// such as 0x0101, stay null, and the lookups below treat them as unknown. A later pair
		// whose ID is already filled overwrites the earlier name, including a dense one.
		for (int i = 0; i < OTHER_IDS.length; i += 2)
			companyNames[(Integer) OTHER_IDS[i]] = (String) OTHER_IDS[i + 1];
	}

	/**
	 * Check if the company ID is in the table.
	 */
	public static boolean isValidCompanyID(int id) {
		// The range checks run before the array access, so -1 or 0x1000 give false instead of
		// throwing. The null check rejects gaps such as 0x0101, which lie inside the array but
		// have no name.
		return id >= 0 && id < companyNames.length && companyNames[id] != null;
	}

	/**
	 * Get the company name of the ID, or null if the ID is not in the table.
	 */
	public static String getCompanyName(int id) {
		// Returns null for exactly the IDs isValidCompanyID rejects, so callers need no range
		// check of their own. For example, 0x0103 gives its name while 0x0104 gives null.
		return isValidCompanyID(id) ? companyNames[id] : null;
	}
}

/*
 * Describes the user data service as a table of 31 characteristic requirements and attaches it to
 * a wrapped Android BluetoothGattService. The table, together with the name, type, UUIDs and
 * description, is folded into SPEC once when the class loads. The constructor only forwards the
 * Android service to GattService, and getSpec returns that same SPEC for every instance. Nothing
 * in the table depends on the wrapped service, so the expected layout is identical whatever device
 * is being wrapped, and changes to requirements belong in CHARACTERISTICS alone.
 */
package com.alveno.blelib.gatt.service;

import android.bluetooth.BluetoothGattService;

import com.alveno.blelib.gatt.GattService;
import com.alveno.blelib.gatt.GattSpec;
import com.alveno.blelib.gatt.characteristic.uds.AerobicHeartRateLowerLimitCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.AerobicHeartRateUpperLimitCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.AerobicThresholdCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.AgeCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.AnaerobicHeartRateLowerLimitCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.AnaerobicHeartRateUpperLimitCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.AnaerobicThresholdCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.DatabaseChangeIncrementCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.DateOfBirthCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.DateOfThresholdAssessmentCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.EmailAddressCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.FatBurnHeartRateLowerLimitCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.FatBurnHeartRateUpperLimitCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.FirstNameCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.FiveZoneHeartRateLimitsCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.GenderCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.HeartRateMaxCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.HeightCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.HipCircumferenceCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.LanguageCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.LastNameCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.MaximumRecommendedHeartRateCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.RestingHeartRateCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.SportTypeForAerobicAndAnaerobicThresholdsCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.ThreeZoneHeartRateLimitsCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.TwoZoneHeartRateLimitCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.UserControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.UserIndexCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.VO2MaxCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.WaistCircumferenceCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.WeightCharacteristic;
import com.alveno.blelib.gatt.descriptor.ClientConfigDescriptor;
import com.alveno.blelib.spec.BleSpec;

import java.util.UUID;

/**
 * This class adds no instance fields. Every member besides the constructor and getSpec is static,
 * so any per-object state lives in GattService.
 */
public class UserDataService extends GattService {

	public static final String NAME = "User Data";
	public static final String TYPE = "org.bluetooth.service.user_data";
	/**
	 * Inside this class the bare name UUID in an expression means this field, so the SPEC
	 * constructor below gets the service UUID from BleSpec rather than the java.util.UUID type.
	 */
	public static final UUID UUID = BleSpec.Uuid.Service.USER_DATA_SERVICE_UUID;
	/**
	 * This value is written as a separate literal. Nothing in this class derives it from UUID or
	 * checks the two against each other, so changing one leaves the other as it was.
	 */
	public static final int UUID_SHORT = 0x181c;
	public static final String DESCRIPTION = "This service exposes user-related data in the sports and fitness environment. This allows remote access "
			+ "and update of user data by a Client as well as the synchronization of user data between a Server and a Client.";

	/**
	 * Of the 31 entries, 28 are C1 READ_WRITE with null description and no descriptors. Three are
	 * Mandatory: Database Change Increment, User Index (READ_ONLY) and User Control Point
	 * (WRITE_INDICATE plus the shared client configuration descriptor set). Database Change
	 * Increment alone builds its own PropertiesRequirement from nine positional Requirement
	 * values: the first two are Mandatory, the sixth is C3 and the rest are Excluded. It also
	 * builds its own one-element descriptor array, holding a ClientConfigDescriptor entry required
	 * if_notify_or_indicate_supported with READ_WRITE_DESCRIPTOR. Entries follow textual order,
	 * not requirement level, so Language comes after the three Mandatory entries.
	 */
	public static final GattSpec.ServiceCharacteristic[] CHARACTERISTICS = new GattSpec.ServiceCharacteristic[] {
			new GattSpec.ServiceCharacteristic(FirstNameCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(LastNameCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(EmailAddressCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(AgeCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(DateOfBirthCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(GenderCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(WeightCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(HeightCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(VO2MaxCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(HeartRateMaxCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(RestingHeartRateCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(MaximumRecommendedHeartRateCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(AerobicThresholdCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(AnaerobicThresholdCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(SportTypeForAerobicAndAnaerobicThresholdsCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(DateOfThresholdAssessmentCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(WaistCircumferenceCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(HipCircumferenceCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(FatBurnHeartRateLowerLimitCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(FatBurnHeartRateUpperLimitCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(AerobicHeartRateLowerLimitCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(AerobicHeartRateUpperLimitCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(AnaerobicHeartRateLowerLimitCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(AnaerobicHeartRateUpperLimitCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(FiveZoneHeartRateLimitsCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(ThreeZoneHeartRateLimitsCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(TwoZoneHeartRateLimitCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null),
			new GattSpec.ServiceCharacteristic(DatabaseChangeIncrementCharacteristic.SPEC, GattSpec.Requirement.Mandatory,
					new GattSpec.PropertiesRequirement(
							GattSpec.Requirement.Mandatory,
							GattSpec.Requirement.Mandatory,
							GattSpec.Requirement.Excluded,
							GattSpec.Requirement.Excluded,
							GattSpec.Requirement.Excluded,
							GattSpec.Requirement.C3,
							GattSpec.Requirement.Excluded,
							GattSpec.Requirement.Excluded,
							GattSpec.Requirement.Excluded),
					null,
					new GattSpec.ServiceDescriptor[] { new GattSpec.ServiceDescriptor(ClientConfigDescriptor.SPEC,
							GattSpec.Requirement.if_notify_or_indicate_supported,
							GattSpec.PropertiesRequirement.READ_WRITE_DESCRIPTOR) }),
			new GattSpec.ServiceCharacteristic(UserIndexCharacteristic.SPEC, GattSpec.Requirement.Mandatory,
					GattSpec.PropertiesRequirement.READ_ONLY, null),
			new GattSpec.ServiceCharacteristic(UserControlPointCharacteristic.SPEC, GattSpec.Requirement.Mandatory,
					GattSpec.PropertiesRequirement.WRITE_INDICATE,
					null, GattSpec.ServiceDescriptor.DESCRIPTORS_CLIENT_CONFIG),
			new GattSpec.ServiceCharacteristic(LanguageCharacteristic.SPEC, GattSpec.Requirement.C1,
					GattSpec.PropertiesRequirement.READ_WRITE, null) };

	/**
	 * SPEC is built once during class initialisation from the fields above. Because static fields
	 * initialise top to bottom, SPEC must stay after CHARACTERISTICS, otherwise ServiceSpec would
	 * receive null for the table.
	 */
	public static final GattSpec.ServiceSpec SPEC = new GattSpec.ServiceSpec(NAME, TYPE, UUID, UUID_SHORT, DESCRIPTION, CHARACTERISTICS,
			UserDataService.class);

	/**
	 * The wrapped Android service goes straight to GattService. This constructor itself makes no
	 * check against CHARACTERISTICS.
	 */
	public UserDataService(BluetoothGattService gattService) {
		super(gattService);
	}

	/**
	 * This returns the static SPEC rather than building one, so every instance reports the same
	 * object whatever device it wraps, and callers can compare it by reference.
	 */
	@Override
	public GattSpec.ServiceSpec getSpec() {
		return SPEC;
	}

}

package com.alveno.blelib.gatt;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Pair;

import com.alveno.blelib.BleUtil;
import com.alveno.blelib.gatt.characteristic.AlertLevelCharacteristic;
import com.alveno.blelib.gatt.characteristic.TxPowerLevelCharacteristic;
import com.alveno.blelib.gatt.characteristic.aios.AggregateCharacteristic;
import com.alveno.blelib.gatt.characteristic.aios.AnalogCharacteristic;
import com.alveno.blelib.gatt.characteristic.aios.DigitalCharacteristic;
import com.alveno.blelib.gatt.characteristic.ans.AlertCategoryIdBitMaskCharacteristic;
import com.alveno.blelib.gatt.characteristic.ans.AlertCategoryIdCharacteristic;
import com.alveno.blelib.gatt.characteristic.ans.AlertNotificationControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.ans.NewAlertCharacteristic;
import com.alveno.blelib.gatt.characteristic.ans.SupportedNewAlertCategoryCharacteristic;
import com.alveno.blelib.gatt.characteristic.ans.SupportedUnreadAlertCategoryCharacteristic;
import com.alveno.blelib.gatt.characteristic.ans.UnreadAlertStatusCharacteristic;
import com.alveno.blelib.gatt.characteristic.battery.BatteryLevelCharacteristic;
import com.alveno.blelib.gatt.characteristic.battery.BatteryLevelStateCharacteristic;
import com.alveno.blelib.gatt.characteristic.battery.BatteryPowerStateCharacteristic;
import com.alveno.blelib.gatt.characteristic.bcs.BodyCompositionFeatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.bcs.BodyCompositionMeasurementCharacteristic;
import com.alveno.blelib.gatt.characteristic.bls.BloodPressureFeatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.bls.BloodPressureMeasurementCharacteristic;
import com.alveno.blelib.gatt.characteristic.bls.IntermediateCuffPressureCharacteristic;
import com.alveno.blelib.gatt.characteristic.bms.BondManagementControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.bms.BondManagementFeaturesCharacteristic;
import com.alveno.blelib.gatt.characteristic.bss.BssControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.bss.BssResponseCharacteristic;
import com.alveno.blelib.gatt.characteristic.cgms.CgmFeatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.cgms.CgmMeasurementCharacteristic;
import com.alveno.blelib.gatt.characteristic.cgms.CgmSessionRunTimeCharacteristic;
import com.alveno.blelib.gatt.characteristic.cgms.CgmSessionStartTimeCharacteristic;
import com.alveno.blelib.gatt.characteristic.cgms.CgmSpecificOpsControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.cgms.CgmStatusCharacteristic;
import com.alveno.blelib.gatt.characteristic.cps.CyclingPowerControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.cps.CyclingPowerFeatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.cps.CyclingPowerMeasurementCharacteristic;
import com.alveno.blelib.gatt.characteristic.cps.CyclingPowerVectorCharacteristic;
import com.alveno.blelib.gatt.characteristic.cscs.CscFeatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.cscs.CscMeasurementCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.FirmwareRevisionStringCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.HardwareRevisionStringCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.ManufacturerNameStringCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.ModelNumberStringCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.PnpIdCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.RegulatoryCertificationDataListCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.SerialNumberStringCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.SoftwareRevisionStringCharacteristic;
import com.alveno.blelib.gatt.characteristic.dis.SystemIdCharacteristic;
import com.alveno.blelib.gatt.characteristic.emcs.EmergencyIdCharacteristic;
import com.alveno.blelib.gatt.characteristic.emcs.EmergencyTextCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.ApparentWindDirectionCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.ApparentWindSpeedCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.BarometricPressureTrendCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.DescriptorValueChangedCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.DewPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.ElevationCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.GustFactorCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.HeatIndexCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.HumidityCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.IrradianceCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.MagneticDeclinationCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.MagneticFluxDensity2DCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.MagneticFluxDensity3DCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.PollenConcentrationCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.PressureCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.RainfallCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.TemperatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.TrueWindDirectionCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.TrueWindSpeedCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.UVIndexCharacteristic;
import com.alveno.blelib.gatt.characteristic.ess.WindChillCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.CrossTrainerDataCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.FitnessMachineControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.FitnessMachineFeatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.FitnessMachineStatusCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.IndoorBikeDataCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.RowerDataCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.StairClimberDataCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.StepClimberDataCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.SupportedHeartRateRangeCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.SupportedInclinationRangeCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.SupportedPowerRangeCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.SupportedResistanceLevelRangeCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.SupportedSpeedRangeCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.TrainingStatusCharacteristic;
import com.alveno.blelib.gatt.characteristic.ftms.TreadmillDataCharacteristic;
import com.alveno.blelib.gatt.characteristic.gap.AppearanceCharacteristic;
import com.alveno.blelib.gatt.characteristic.gap.CentralAddressResolutionCharacteristic;
import com.alveno.blelib.gatt.characteristic.gap.DeviceNameCharacteristic;
import com.alveno.blelib.gatt.characteristic.gap.PeripheralPreferredConnectionParametersCharacteristic;
import com.alveno.blelib.gatt.characteristic.gap.PeripheralPrivacyFlagCharacteristic;
import com.alveno.blelib.gatt.characteristic.gap.ReconnectionAddressCharacteristic;
import com.alveno.blelib.gatt.characteristic.gap.ResolvablePrivateAddressOnlyCharacteristic;
import com.alveno.blelib.gatt.characteristic.gatt.ClientSupportedFeaturesCharacteristic;
import com.alveno.blelib.gatt.characteristic.gatt.DatabaseHashCharacteristic;
import com.alveno.blelib.gatt.characteristic.gatt.ServerSupportedFeaturesCharacteristic;
import com.alveno.blelib.gatt.characteristic.gatt.ServiceChangedCharacteristic;
import com.alveno.blelib.gatt.characteristic.gls.GlucoseFeatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.gls.GlucoseMeasurementCharacteristic;
import com.alveno.blelib.gatt.characteristic.gls.GlucoseMeasurementContextCharacteristic;
import com.alveno.blelib.gatt.characteristic.gls.RecordAccessControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.hid.BootKeyboardInputReportCharacteristic;
import com.alveno.blelib.gatt.characteristic.hid.BootKeyboardOutputReportCharacteristic;
import com.alveno.blelib.gatt.characteristic.hid.BootMouseInputReportCharacteristic;
import com.alveno.blelib.gatt.characteristic.hid.HidControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.hid.HidInformationCharacteristic;
import com.alveno.blelib.gatt.characteristic.hid.ProtocolModeCharacteristic;
import com.alveno.blelib.gatt.characteristic.hid.ReportCharacteristic;
import com.alveno.blelib.gatt.characteristic.hid.ReportMapCharacteristic;
import com.alveno.blelib.gatt.characteristic.hrs.BodySensorLocationCharacteristic;
import com.alveno.blelib.gatt.characteristic.hrs.HeartRateControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.hrs.HeartRateMeasurementCharacteristic;
import com.alveno.blelib.gatt.characteristic.hts.IntermediateTemperatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.hts.MeasurementIntervalCharacteristic;
import com.alveno.blelib.gatt.characteristic.hts.TemperatureMeasurementCharacteristic;
import com.alveno.blelib.gatt.characteristic.hts.TemperatureTypeCharacteristic;
import com.alveno.blelib.gatt.characteristic.http.HttpControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.http.HttpEntityBodyCharacteristic;
import com.alveno.blelib.gatt.characteristic.http.HttpHeadersCharacteristic;
import com.alveno.blelib.gatt.characteristic.http.HttpStatusCodeCharacteristic;
import com.alveno.blelib.gatt.characteristic.http.HttpsSecurityCharacteristic;
import com.alveno.blelib.gatt.characteristic.http.UriCharacteristic;
import com.alveno.blelib.gatt.characteristic.ids.IddAnnunciationStatusCharacteristic;
import com.alveno.blelib.gatt.characteristic.ids.IddCommandControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.ids.IddCommandDataCharacteristic;
import com.alveno.blelib.gatt.characteristic.ids.IddFeaturesCharacteristic;
import com.alveno.blelib.gatt.characteristic.ids.IddHistoryDataCharacteristic;
import com.alveno.blelib.gatt.characteristic.ids.IddRecordAccessControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.ids.IddStatusChangedCharacteristic;
import com.alveno.blelib.gatt.characteristic.ids.IddStatusCharacteristic;
import com.alveno.blelib.gatt.characteristic.ids.IddStatusReaderControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.ips.AltitudeCharacteristic;
import com.alveno.blelib.gatt.characteristic.ips.FloorNumberCharacteristic;
import com.alveno.blelib.gatt.characteristic.ips.IndoorPositioningConfigurationCharacteristic;
import com.alveno.blelib.gatt.characteristic.ips.LatitudeCharacteristic;
import com.alveno.blelib.gatt.characteristic.ips.LocalEastCoordinateCharacteristic;
import com.alveno.blelib.gatt.characteristic.ips.LocalNorthCoordinateCharacteristic;
import com.alveno.blelib.gatt.characteristic.ips.LocationNameCharacteristic;
import com.alveno.blelib.gatt.characteristic.ips.LongitudeCharacteristic;
import com.alveno.blelib.gatt.characteristic.ips.UncertaintyCharacteristic;
import com.alveno.blelib.gatt.characteristic.lns.LnControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.lns.LnFeatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.lns.LocationAndSpeedCharacteristic;
import com.alveno.blelib.gatt.characteristic.lns.NavigationCharacteristic;
import com.alveno.blelib.gatt.characteristic.lns.PositionQualityCharacteristic;
import com.alveno.blelib.gatt.characteristic.mesh.MeshProvisioningDataInCharacteristic;
import com.alveno.blelib.gatt.characteristic.mesh.MeshProvisioningDataOutCharacteristic;
import com.alveno.blelib.gatt.characteristic.mesh.MeshProxyDataInCharacteristic;
import com.alveno.blelib.gatt.characteristic.mesh.MeshProxyDataOutCharacteristic;
import com.alveno.blelib.gatt.characteristic.misc.AnalogOutputCharacteristic;
import com.alveno.blelib.gatt.characteristic.misc.DigitalOutputOutputCharacteristic;
import com.alveno.blelib.gatt.characteristic.misc.NetworkAvailabilityCharacteristic;
import com.alveno.blelib.gatt.characteristic.misc.Position2DCharacteristic;
import com.alveno.blelib.gatt.characteristic.misc.Position3DCharacteristic;
import com.alveno.blelib.gatt.characteristic.misc.RemovableCharacteristic;
import com.alveno.blelib.gatt.characteristic.misc.ServiceRequiredCharacteristic;
import com.alveno.blelib.gatt.characteristic.misc.StringCharacteristic;
import com.alveno.blelib.gatt.characteristic.ots.ObjectActionControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.ots.ObjectChangedCharacteristic;
import com.alveno.blelib.gatt.characteristic.ots.ObjectFirstCreatedCharacteristic;
import com.alveno.blelib.gatt.characteristic.ots.ObjectIdCharacteristic;
import com.alveno.blelib.gatt.characteristic.ots.ObjectLastModifiedCharacteristic;
import com.alveno.blelib.gatt.characteristic.ots.ObjectListControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.ots.ObjectListFilterCharacteristic;
import com.alveno.blelib.gatt.characteristic.ots.ObjectNameCharacteristic;
import com.alveno.blelib.gatt.characteristic.ots.ObjectPropertiesCharacteristic;
import com.alveno.blelib.gatt.characteristic.ots.ObjectSizeCharacteristic;
import com.alveno.blelib.gatt.characteristic.ots.ObjectTypeCharacteristic;
import com.alveno.blelib.gatt.characteristic.ots.OtsFeatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.pass.AlertStatusCharacteristic;
import com.alveno.blelib.gatt.characteristic.pass.RingerControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.pass.RingerSettingCharacteristic;
import com.alveno.blelib.gatt.characteristic.plxs.PlxContinuousMeasurementCharacteristic;
import com.alveno.blelib.gatt.characteristic.plxs.PlxFeaturesCharacteristic;
import com.alveno.blelib.gatt.characteristic.plxs.PlxSpotCheckMeasurementCharacteristic;
import com.alveno.blelib.gatt.characteristic.plxs.PulseOximetryControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.rcs.RcFeatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.rcs.RcSettingsCharacteristic;
import com.alveno.blelib.gatt.characteristic.rcs.ReconnectionConfigurationControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.rscs.RscFeatureCharacteristic;
import com.alveno.blelib.gatt.characteristic.rscs.RscMeasurementCharacteristic;
import com.alveno.blelib.gatt.characteristic.rscs.ScControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.rscs.SensorLocationCharacteristic;
import com.alveno.blelib.gatt.characteristic.scps.ScanIntervalWindowCharacteristic;
import com.alveno.blelib.gatt.characteristic.scps.ScanRefreshCharacteristic;
import com.alveno.blelib.gatt.characteristic.tds.TdsControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.temperature.ScientificTemperatureCelsiusCharacteristic;
import com.alveno.blelib.gatt.characteristic.temperature.TemperatureCelsiusCharacteristic;
import com.alveno.blelib.gatt.characteristic.temperature.TemperatureFahrenheitCharacteristic;
import com.alveno.blelib.gatt.characteristic.time.CurrentTimeCharacteristic;
import com.alveno.blelib.gatt.characteristic.time.DateTimeCharacteristic;
import com.alveno.blelib.gatt.characteristic.time.DateUtcCharacteristic;
import com.alveno.blelib.gatt.characteristic.time.DayDateTimeCharacteristic;
import com.alveno.blelib.gatt.characteristic.time.DayOfWeekCharacteristic;
import com.alveno.blelib.gatt.characteristic.time.DstOffsetCharacteristic;
import com.alveno.blelib.gatt.characteristic.time.ExactTime100Characteristic;
import com.alveno.blelib.gatt.characteristic.time.ExactTime256Characteristic;
import com.alveno.blelib.gatt.characteristic.time.LocalTimeInformationCharacteristic;
import com.alveno.blelib.gatt.characteristic.time.ReferenceTimeInformationCharacteristic;
import com.alveno.blelib.gatt.characteristic.time.SecondaryTimeZoneCharacteristic;
import com.alveno.blelib.gatt.characteristic.time.TimeAccuracyCharacteristic;
import com.alveno.blelib.gatt.characteristic.time.TimeBroadcastCharacteristic;
import com.alveno.blelib.gatt.characteristic.time.TimeSourceCharacteristic;
import com.alveno.blelib.gatt.characteristic.time.TimeUpdateControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.time.TimeUpdateStateCharacteristic;
import com.alveno.blelib.gatt.characteristic.time.TimeWithDstCharacteristic;
import com.alveno.blelib.gatt.characteristic.time.TimeZoneCharacteristic;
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
import com.alveno.blelib.gatt.characteristic.uds.RegisteredUserCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.RestingHeartRateCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.SportTypeForAerobicAndAnaerobicThresholdsCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.ThreeZoneHeartRateLimitsCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.TwoZoneHeartRateLimitCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.UserControlPointCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.UserIndexCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.VO2MaxCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.WaistCircumferenceCharacteristic;
import com.alveno.blelib.gatt.characteristic.uds.WeightCharacteristic;
import com.alveno.blelib.gatt.characteristic.wss.WeightMeasurementCharacteristic;
import com.alveno.blelib.gatt.characteristic.wss.WeightScaleFeatureCharacteristic;
import com.alveno.blelib.gatt.descriptor.AggregateFormatDescriptor;
import com.alveno.blelib.gatt.descriptor.ClientConfigDescriptor;
import com.alveno.blelib.gatt.descriptor.ExtendedPropertiesDescriptor;
import com.alveno.blelib.gatt.descriptor.PresentationFormatDescriptor;
import com.alveno.blelib.gatt.descriptor.ServerConfigDescriptor;
import com.alveno.blelib.gatt.descriptor.UserDescriptionDescriptor;
import com.alveno.blelib.gatt.descriptor.aios.NumberOfDigitalsDescriptor;
import com.alveno.blelib.gatt.descriptor.aios.TimeTriggerSettingDescriptor;
import com.alveno.blelib.gatt.descriptor.aios.ValueTriggerSettingDescriptor;
import com.alveno.blelib.gatt.descriptor.ess.EnvironmentalSensingConfigurationDescriptor;
import com.alveno.blelib.gatt.descriptor.ess.EnvironmentalSensingMeasurementDescriptor;
import com.alveno.blelib.gatt.descriptor.ess.EnvironmentalSensingTriggerSettingDescriptor;
import com.alveno.blelib.gatt.descriptor.ess.ValidRangeDescriptor;
import com.alveno.blelib.gatt.descriptor.hid.ExternalReportReferenceDescriptor;
import com.alveno.blelib.gatt.descriptor.hid.ReportReferenceDescriptor;
import com.alveno.blelib.gatt.dialog.CodelessService;
import com.alveno.blelib.gatt.dialog.ConfigurationService;
import com.alveno.blelib.gatt.dialog.DspsService;
import com.alveno.blelib.gatt.dialog.IotSensors580Service;
import com.alveno.blelib.gatt.dialog.IotSensorsService;
import com.alveno.blelib.gatt.dialog.RcuCustomService;
import com.alveno.blelib.gatt.dialog.SuotaService;
import com.alveno.blelib.gatt.dialog.WearablesService;
import com.alveno.blelib.gatt.dialog.codeless.CodelessFlowControlCharacteristic;
import com.alveno.blelib.gatt.dialog.codeless.CodelessInboundCommandCharacteristic;
import com.alveno.blelib.gatt.dialog.codeless.CodelessOutboundCommandCharacteristic;
import com.alveno.blelib.gatt.dialog.configuration.ConfigurationDiscoverCharacteristic;
import com.alveno.blelib.gatt.dialog.configuration.ConfigurationReadCharacteristic;
import com.alveno.blelib.gatt.dialog.configuration.ConfigurationVersionCharacteristic;
import com.alveno.blelib.gatt.dialog.configuration.ConfigurationWriteCharacteristic;
import com.alveno.blelib.gatt.dialog.dsps.DspsFlowControlCharacteristic;
import com.alveno.blelib.gatt.dialog.dsps.DspsServerRxCharacteristic;
import com.alveno.blelib.gatt.dialog.dsps.DspsServerTxCharacteristic;
import com.alveno.blelib.gatt.dialog.iotsensors.IotAccelerometerCharacteristic;
import com.alveno.blelib.gatt.dialog.iotsensors.IotControlCharacteristic;
import com.alveno.blelib.gatt.dialog.iotsensors.IotControlNotifyCharacteristic;
import com.alveno.blelib.gatt.dialog.iotsensors.IotFeaturesCharacteristic;
import com.alveno.blelib.gatt.dialog.iotsensors.IotGyroscopeCharacteristic;
import com.alveno.blelib.gatt.dialog.iotsensors.IotHumidityCharacteristic;
import com.alveno.blelib.gatt.dialog.iotsensors.IotMagnetometerCharacteristic;
import com.alveno.blelib.gatt.dialog.iotsensors.IotMultiSensorCharacteristic;
import com.alveno.blelib.gatt.dialog.iotsensors.IotPressureCharacteristic;
import com.alveno.blelib.gatt.dialog.iotsensors.IotSensorFusionCharacteristic;
import com.alveno.blelib.gatt.dialog.iotsensors.IotTemperatureCharacteristic;
import com.alveno.blelib.gatt.dialog.rcu.RcuStreamConfigCharacteristic;
import com.alveno.blelib.gatt.dialog.rcu.RcuStreamControlCharacteristic;
import com.alveno.blelib.gatt.dialog.rcu.RcuStreamDataCharacteristic;
import com.alveno.blelib.gatt.dialog.suota.SuotaGpioMapCharacteristic;
import com.alveno.blelib.gatt.dialog.suota.SuotaL2capPsmCharacteristic;
import com.alveno.blelib.gatt.dialog.suota.SuotaMemDevCharacteristic;
import com.alveno.blelib.gatt.dialog.suota.SuotaMemInfoCharacteristic;
import com.alveno.blelib.gatt.dialog.suota.SuotaMtuCharacteristic;
import com.alveno.blelib.gatt.dialog.suota.SuotaPatchDataCharacteristic;
import com.alveno.blelib.gatt.dialog.suota.SuotaPatchDataSizeCharacteristic;
import com.alveno.blelib.gatt.dialog.suota.SuotaPatchLengthCharacteristic;
import com.alveno.blelib.gatt.dialog.suota.SuotaServiceStatusCharacteristic;
import com.alveno.blelib.gatt.dialog.suota.SuotaVersionCharacteristic;
import com.alveno.blelib.gatt.dialog.wearables.WearablesAccumulativeCountersCharacteristic;
import com.alveno.blelib.gatt.dialog.wearables.WearablesCaloriesCountCharacteristic;
import com.alveno.blelib.gatt.dialog.wearables.WearablesClassificationCharacteristic;
import com.alveno.blelib.gatt.dialog.wearables.WearablesControlCharacteristic;
import com.alveno.blelib.gatt.dialog.wearables.WearablesFeaturesCharacteristic;
import com.alveno.blelib.gatt.dialog.wearables.WearablesHeartRateCharacteristic;
import com.alveno.blelib.gatt.dialog.wearables.WearablesHistoricalDataCharacteristic;
import com.alveno.blelib.gatt.dialog.wearables.WearablesSleepQualityCharacteristic;
import com.alveno.blelib.gatt.dialog.wearables.WearablesStepCountCharacteristic;
import com.alveno.blelib.gatt.dialog.wearables.WearablesUserProfileCharacteristic;
import com.alveno.blelib.gatt.misc.apple.AncsControlPointCharacteristic;
import com.alveno.blelib.gatt.misc.apple.AncsDataSourceCharacteristic;
import com.alveno.blelib.gatt.misc.apple.AncsNotificationSourceCharacteristic;
import com.alveno.blelib.gatt.misc.apple.AppleMediaEntityAttributeCharacteristic;
import com.alveno.blelib.gatt.misc.apple.AppleMediaEntityUpdateCharacteristic;
import com.alveno.blelib.gatt.misc.apple.AppleMediaRemoteCommandCharacteristic;
import com.alveno.blelib.gatt.misc.apple.AppleMediaService;
import com.alveno.blelib.gatt.misc.apple.AppleNotificationCenterService;
import com.alveno.blelib.gatt.service.AlertNotificationService;
import com.alveno.blelib.gatt.service.AutomationIoService;
import com.alveno.blelib.gatt.service.BatteryService;
import com.alveno.blelib.gatt.service.BinarySensorService;
import com.alveno.blelib.gatt.service.BloodPressureService;
import com.alveno.blelib.gatt.service.BodyCompositionService;
import com.alveno.blelib.gatt.service.BondManagementService;
import com.alveno.blelib.gatt.service.ContinuousGlucoseMonitoringService;
import com.alveno.blelib.gatt.service.CurrentTimeService;
import com.alveno.blelib.gatt.service.CyclingPowerService;
import com.alveno.blelib.gatt.service.CyclingSpeedAndCadenceService;
import com.alveno.blelib.gatt.service.DeviceInformationService;
import com.alveno.blelib.gatt.service.EmergencyConfigurationService;
import com.alveno.blelib.gatt.service.EnvironmentalSensingService;
import com.alveno.blelib.gatt.service.FitnessMachineService;
import com.alveno.blelib.gatt.service.GenericAccessService;
import com.alveno.blelib.gatt.service.GenericAttributeService;
import com.alveno.blelib.gatt.service.GlucoseService;
import com.alveno.blelib.gatt.service.HealthThermometerService;
import com.alveno.blelib.gatt.service.HeartRateService;
import com.alveno.blelib.gatt.service.HttpProxyService;
import com.alveno.blelib.gatt.service.HumanInterfaceDeviceService;
import com.alveno.blelib.gatt.service.ImmediateAlertService;
import com.alveno.blelib.gatt.service.IndoorPositioningService;
import com.alveno.blelib.gatt.service.InsulinDeliveryService;
import com.alveno.blelib.gatt.service.InternetProtocolSupportService;
import com.alveno.blelib.gatt.service.LinkLossService;
import com.alveno.blelib.gatt.service.LocationAndNavigationService;
import com.alveno.blelib.gatt.service.MeshProvisioningService;
import com.alveno.blelib.gatt.service.MeshProxyService;
import com.alveno.blelib.gatt.service.NextDstChangeService;
import com.alveno.blelib.gatt.service.ObjectTransferService;
import com.alveno.blelib.gatt.service.PhoneAlertStatusService;
import com.alveno.blelib.gatt.service.PulseOximeterService;
import com.alveno.blelib.gatt.service.ReconnectionConfigurationService;
import com.alveno.blelib.gatt.service.ReferenceTimeUpdateService;
import com.alveno.blelib.gatt.service.RunningSpeedAndCadenceService;
import com.alveno.blelib.gatt.service.ScanParametersService;
import com.alveno.blelib.gatt.service.TransportDiscoveryService;
import com.alveno.blelib.gatt.service.TxPowerService;
import com.alveno.blelib.gatt.service.UserDataService;
import com.alveno.blelib.gatt.service.WeightScaleService;
import com.alveno.blelib.spec.BleSpec;

import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * GATT specification information.
 * <p>
 * Registry of the known service, characteristic and descriptor specifications, mapped by UUID.
 */
public class GattSpec {

	public static final String TAG = "GattSpec";

	/** GATT requirement. */
	public enum Requirement {

		/**
		 * Only Mandatory sets a flag in createProperties and createPermissions, and only Mandatory
		 * makes a field required with no condition.
		 */
		Mandatory,

		/**
		 * isRequired does not treat Optional fields as required, but getSize still counts their
		 * bytes.
		 */
		Optional,

		/**
		 * Excluded never sets a property or permission flag.
		 */
		Excluded,

		/**
		 * This generic Conditional lies outside the C1 to C15 range. conditional() is therefore
		 * false for it, and isRequired treats such a field as not required.
		 */
		Conditional,

		/**
		 * C1 to C15 must stay contiguous and in this order. conditional() tests the ordinal range
		 * from C1 to C15, and getSize records enabled requirements by ordinal.
		 */
		C1,
		C2,
		C3,
		C4,
		C5,
		C6,
		C7,
		C8,
		C9,
		C10,
		C11,
		C12,
		C13,
		C14,
		C15,

		/** Requirement that depends on a list of requirements. */
		multi,

		/**
		 * The if_* requirements are neither conditional() nor multi(). isRequired returns false
		 * for them, and getSize always counts a field that uses one.
		 */
		if_notify_or_indicate_supported,

		if_broadcast_supported,

		if_characteristic_write_supported,

		if_multiple_service_instances,

		if_multiple_instances_of_same_characteristic,

		if_multiple_instances_of_same_characteristic_optional_otherwise;

		/** True for the conditional requirements C1 to C15. */
		public boolean conditional() {
			// For example, C1 and C15 give true, while Conditional and multi give false.
			return ordinal() >= C1.ordinal() && ordinal() <= C15.ordinal();
		}

		/**
		 * True only for the value set by the Field constructors that take a Requirement array.
		 */
		public boolean multi() {
			return this == multi;
		}
	}

	/**
	 * GATT characteristic or descriptor properties requirement.
	 */
	public static class PropertiesRequirement {

		/** Requirement for "Read Only" properties. */
		public static final PropertiesRequirement READ_ONLY = new PropertiesRequirement(Requirement.Mandatory, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded);

		/** Requirement for "Read Write" properties. */
		public static final PropertiesRequirement READ_WRITE = new PropertiesRequirement(Requirement.Mandatory, Requirement.Mandatory, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded);

		/** Requirement for "Write Only" properties. */
		public static final PropertiesRequirement WRITE_ONLY = new PropertiesRequirement(Requirement.Excluded, Requirement.Mandatory, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded);

		/** Requirement for "Write Command" properties. */
		public static final PropertiesRequirement WRITE_COMMAND = new PropertiesRequirement(Requirement.Excluded, Requirement.Excluded, Requirement.Mandatory, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded);

		/** Requirement for "Notify" properties. */
		public static final PropertiesRequirement NOTIFY = new PropertiesRequirement(Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Mandatory, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded);

		/** Requirement for "Indicate" properties. */
		public static final PropertiesRequirement INDICATE = new PropertiesRequirement(Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Mandatory, Requirement.Excluded, Requirement.Excluded);

		/** Requirement for "Read Notify" properties. */
		public static final PropertiesRequirement READ_NOTIFY = new PropertiesRequirement(Requirement.Mandatory, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Mandatory, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded);

		/** Requirement for "Read Indicate" properties. */
		public static final PropertiesRequirement READ_INDICATE = new PropertiesRequirement(Requirement.Mandatory, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Mandatory, Requirement.Excluded, Requirement.Excluded);

		/** Requirement for "Write Notify" properties. */
		public static final PropertiesRequirement WRITE_NOTIFY = new PropertiesRequirement(Requirement.Excluded, Requirement.Mandatory, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Mandatory, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded);

		/** Requirement for "Write Indicate" properties. */
		public static final PropertiesRequirement WRITE_INDICATE = new PropertiesRequirement(Requirement.Excluded, Requirement.Mandatory, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Excluded, Requirement.Mandatory, Requirement.Excluded, Requirement.Excluded);

		/** Requirement for descriptor's "Read Only" properties. */
		public static final PropertiesRequirement READ_ONLY_DESCRIPTOR = new PropertiesRequirement(Requirement.Mandatory, Requirement.Excluded);

		/** Requirement for descriptor's "Read Write" properties. */
		public static final PropertiesRequirement READ_WRITE_DESCRIPTOR = new PropertiesRequirement(Requirement.Mandatory, Requirement.Mandatory);

		/** "Read Property" requirement. */
		public final Requirement read;

		/** "Write Property" requirement. */
		public final Requirement write;

		/** "Write Without Response Property" requirement. */
		public final Requirement writeWithoutResponse;

		/** "Authenticated Signed Writes Property" requirement. */
		public final Requirement signedWrite;

		/** "Reliable Write" requirement. */
		public final Requirement reliableWrite;

		/** "Notify" requirement. */
		public final Requirement notify;

		/** "Indicate" requirement. */
		public final Requirement indicate;

		/** "Writable Auxiliaries" requirement. */
		public final Requirement writableAuxiliaries;

		/** "Broadcast" requirement. */
		public final Requirement broadcast;

		/**
		 * Parameters follow the property order read, write, write without response, signed write,
		 * reliable write, notify, indicate, writable auxiliaries, broadcast. The preset constants
		 * above rely on this order.
		 */
		public PropertiesRequirement(Requirement read, Requirement write, Requirement writeWithoutResponse, Requirement signedWrite, Requirement reliableWrite, Requirement notify, Requirement indicate, Requirement writableAuxiliaries, Requirement broadcast) {
			this.read = read;
			this.write = write;
			this.writeWithoutResponse = writeWithoutResponse;
			this.signedWrite = signedWrite;
			this.reliableWrite = reliableWrite;
			this.notify = notify;
			this.indicate = indicate;
			this.writableAuxiliaries = writableAuxiliaries;
			this.broadcast = broadcast;
		}

		/**
		 * For descriptors, only read and write are set and the other seven stay null.
		 * createProperties and createPermissions treat null as not mandatory.
		 */
		public PropertiesRequirement(Requirement read, Requirement write) {
			this(read, write, null, null, null, null, null, null, null);
		}

		/**
		 * Create "Properties" flags.
		 *
		 * @return The "Properties" flags of mandatory properties.
		 * @see GattProperties
		 */
		public GattProperties createProperties() {
			// Only Mandatory entries become set flags, while Optional and conditional entries stay
			// false, so the result is the minimum property set.
			GattProperties properties = new GattProperties();
			properties.read = read == Requirement.Mandatory;
			properties.write = write == Requirement.Mandatory;
			properties.writeNoResponse = writeWithoutResponse == Requirement.Mandatory;
			properties.signedWrite = signedWrite == Requirement.Mandatory;
			properties.notify = notify == Requirement.Mandatory;
			properties.indicate = indicate == Requirement.Mandatory;
			properties.broadcast = broadcast == Requirement.Mandatory;
			// Reliable write and writable auxiliaries have no flag of their own here and are
			// signalled by the extended properties flag.
			properties.extendedProperties = reliableWrite == Requirement.Mandatory || writableAuxiliaries == Requirement.Mandatory;
			return properties;
		}

		/**
		 * Create "Permissions" flags.
		 *
		 * @return The "Permissions" flags of mandatory properties.
		 * @see GattPermissions
		 */
		public GattPermissions createPermissions() {
			GattPermissions permissions = new GattPermissions();
			permissions.read = read == Requirement.Mandatory;
			// Either write or write without response grants the write permission; reliable write
			// and writable auxiliaries add no permission.
			permissions.write = write == Requirement.Mandatory || writeWithoutResponse == Requirement.Mandatory;
			permissions.writeSigned = signedWrite == Requirement.Mandatory;
			return permissions;
		}
	}

	/**
	 * GATT specification descriptor of a service characteristic.
	 */
	public static class ServiceDescriptor {

		/** The specification. */
		public final DescriptorSpec spec;

		/** Name. */
		public final String name;

		/** Type. */
		public final String type;

		/** Requirement. */
		public final Requirement requirement;

		/** Requirement of properties. */
		public final PropertiesRequirement properties;

		/** Optional description. */
		public final String description;

		/**
		 * Constructor.
		 *
		 * @param descriptor The specification of the descriptor.
		 * @param name Name of the descriptor.
		 * @param type Type of the descriptor.
		 * @param requirement Requirement.
		 * @param properties Requirement of properties.
		 * @param description Optional description.
		 */
		public ServiceDescriptor(DescriptorSpec descriptor, String name, String type, Requirement requirement, PropertiesRequirement properties, String description) {
			// name and type are stored apart from spec, so a service can list a descriptor under
			// labels that differ from its specification.
			this.spec = descriptor;
			this.name = name;
			this.type = type;
			this.requirement = requirement;
			this.properties = properties;
			this.description = description;
		}

		/**
		 * Constructor.
		 *
		 * @param descriptor The specification of the descriptor.
		 * @param requirement Requirement.
		 * @param properties Requirement of properties.
		 * @param description Optional description.
		 */
		public ServiceDescriptor(DescriptorSpec descriptor, Requirement requirement, PropertiesRequirement properties, String description) {
			// descriptor must not be null, because its name and type are read here.
			this(descriptor, descriptor.name, descriptor.type, requirement, properties, description);
		}

		/**
		 * Constructor.
		 *
		 * @param descriptor The specification of the descriptor.
		 * @param requirement Requirement.
		 * @param properties Requirement of properties.
		 */
		public ServiceDescriptor(DescriptorSpec descriptor, Requirement requirement, PropertiesRequirement properties) {
			// Same as above, with no description.
			this(descriptor, descriptor.name, descriptor.type, requirement, properties, null);
		}

		/** Mandatory requirement of "Client Characteristic Configuration" descriptor of "Read Write" properties. */
		public static final ServiceDescriptor CLIENT_CONFIG = new ServiceDescriptor(ClientConfigDescriptor.SPEC, Requirement.Mandatory, PropertiesRequirement.READ_WRITE_DESCRIPTOR);

		/** Array containing only {@link #CLIENT_CONFIG}. */
		public static final ServiceDescriptor[] DESCRIPTORS_CLIENT_CONFIG = new ServiceDescriptor[] { CLIENT_CONFIG };

		/** Conditional requirement of "Server Characteristic Configuration" descriptor of "Read Write" properties. */
		public static final ServiceDescriptor SERVER_CONFIG = new ServiceDescriptor(ServerConfigDescriptor.SPEC, Requirement.if_broadcast_supported, PropertiesRequirement.READ_WRITE_DESCRIPTOR);

		/** Array containing only {@link #SERVER_CONFIG}. */
		public static final ServiceDescriptor[] DESCRIPTORS_SERVER_CONFIG = new ServiceDescriptor[] { SERVER_CONFIG };

		/** Mandatory requirement of "Extended Properties" descriptor of "Read Only" properties. */
		public static final ServiceDescriptor EXTENDED_PROPERTIES = new ServiceDescriptor(ExtendedPropertiesDescriptor.SPEC, Requirement.Mandatory, PropertiesRequirement.READ_ONLY_DESCRIPTOR);
	}

	/**
	 * GATT specification characteristic of a service.
	 */
	public static class ServiceCharacteristic {

		/** The specification. */
		public final CharacteristicSpec spec;

		/** Name. */
		public final String name;

		/** Type. */
		public final String type;

		/** Requirement. */
		public final Requirement requirement;

		/** Requirement of properties. */
		public final PropertiesRequirement properties;

		/** Optional description. */
		public final String description;

		/** Specification of included descriptors. Can be null. */
		public final ServiceDescriptor[] descriptors;

		/**
		 * Constructor.
		 *
		 * @param characteristic The specification of the characteristic.
		 * @param name Name of the characteristic.
		 * @param type Type of the characteristic.
		 * @param requirement Requirement.
		 * @param properties Requirement of properties.
		 * @param description Optional description.
		 * @param descriptors Specification of included descriptors. Can be null.
		 */
		public ServiceCharacteristic(CharacteristicSpec characteristic, String name, String type, Requirement requirement, PropertiesRequirement properties, String description, ServiceDescriptor[] descriptors) {
			// name and type are stored apart from spec, so a service can list a characteristic
			// under labels that differ from its specification.
			this.spec = characteristic;
			this.name = name;
			this.type = type;
			this.requirement = requirement;
			this.properties = properties;
			this.description = description;
			this.descriptors = descriptors;
		}

		/**
		 * Constructor.
		 *
		 * @param descriptor The specification of the characteristic.
		 * @param requirement Requirement.
		 * @param properties Requirement of properties.
		 * @param description Optional description.
		 * @param descriptors Specification of included descriptors. Can be null.
		 */
		public ServiceCharacteristic(CharacteristicSpec descriptor, Requirement requirement, PropertiesRequirement properties, String description, ServiceDescriptor... descriptors) {
			// The characteristic spec must not be null, because its name and type are read here.
			this(descriptor, descriptor.name, descriptor.type, requirement, properties, description, descriptors);
		}

		/**
		 * Constructor.
		 *
		 * @param descriptor The specification of the characteristic.
		 * @param requirement Requirement.
		 * @param properties Requirement of properties.
		 * @param description Optional description.
		 */
		public ServiceCharacteristic(CharacteristicSpec descriptor, Requirement requirement, PropertiesRequirement properties, String description) {
			// descriptors is null here.
			this(descriptor, descriptor.name, descriptor.type, requirement, properties, description, null);
		}
	}

	/**
	 * GATT specification object.
	 */
	public static class ObjectSpec {

		/** Name. */
		public final String name;

		/** Type. */
		public final String type;

		/** UUID. */
		public final UUID uuid;

		/** Short UUID, or 0 if not set. */
		public final int shortUuid;

		/** Optional description. */
		public final String description;

		/** {@link GattObject} class that represents the specification object. */
		public final Class<? extends GattObject> gattClass;

		/**
		 * Constructor.
		 *
		 * @param name Name of specification object.
		 * @param type Type of specification object.
		 * @param uuid UUID of specification object.
		 * @param shortUuid Short UUID.
		 * @param description Optional description.
		 * @param gattClass Optional {@link GattObject} class of the object.
		 */
		public ObjectSpec(String name, String type, UUID uuid, int shortUuid, String description, Class<? extends GattObject> gattClass) {
			// gattClass may be null. The static GattSpec.createObject then builds plain objects
			// and never calls this spec's createObject methods.
			this.name = name;
			this.type = type;
			this.uuid = uuid;
			this.shortUuid = shortUuid;
			this.description = description;
			this.gattClass = gattClass;
		}

		/**
		 * Constructor.
		 *
		 * @param name Name of specification object.
		 * @param type Type of specification object.
		 * @param uuid UUID of specification object.
		 * @param description Optional description.
		 * @param gattClass Optional {@link GattObject} class of the object.
		 */
		public ObjectSpec(String name, String type, UUID uuid, String description, Class<? extends GattObject> gattClass) {
			// shortUuid is 0 here, which hasShortUuid reports as not set.
			this(name, type, uuid, 0, description, gattClass);
		}

		/**
		 * Check if object has an explicit type.
		 *
		 * @return True if {@link #type} is available.
		 */
		public boolean hasType() {
			return type != null;
		}

		/**
		 * Check if object has a description.
		 *
		 * @return True if {@link #description} is available.
		 */
		public boolean hasDescription() {
			return description != null;
		}

		/**
		 * Check if object uses a SIG UUID.
		 *
		 * @return True if object has SIG specified UUID.
		 * @see BleSpec.Uuid#isSigUuid(UUID)
		 */
		public boolean isSig() {
			return BleSpec.Uuid.isSigUuid(uuid);
		}

		/**
		 * Check if object uses a SIG 16-bit UUID.
		 *
		 * @return True if object has SIG specified 16-bit UUID.
		 * @see BleSpec.Uuid#isSigUuid16(UUID)
		 */
		public boolean isSig16() {
			return BleSpec.Uuid.isSigUuid16(uuid);
		}

		/**
		 * Check if object uses a SIG 32-bit UUID.
		 *
		 * @return True if object has SIG specified 32-bit UUID.
		 * @see BleSpec.Uuid#isSigUuid32(UUID)
		 */
		public boolean isSig32() {
			return BleSpec.Uuid.isSigUuid32(uuid);
		}

		/**
		 * 0 marks no short UUID, so a real short UUID of 0 cannot be stored.
		 */
		public boolean hasShortUuid() {
			return shortUuid != 0;
		}

		/**
		 * Dispatches on the Bluetooth object type. parent is ignored for services. It must be a
		 * GattService for characteristics or a GattCharacteristic for descriptors, otherwise the
		 * cast throws ClassCastException. Any other object type gives null.
		 */
		public GattObject createObject(Object object, GattObject parent) {
			if (object instanceof BluetoothGattService)
				return createObject((BluetoothGattService) object);
			if (object instanceof BluetoothGattCharacteristic) {
				BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) object;
				if (parent != null)
					return createObject((GattService) parent, characteristic);
				return createObject(characteristic);
			}
			if (object instanceof BluetoothGattDescriptor) {
				BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor) object;
				if (parent != null)
					return createObject((GattCharacteristic) parent, descriptor);
				return createObject(descriptor);
			}
			return null;
		}

		public GattObject createObject(BluetoothGattService service) {
			try {
				// Needs a public constructor with exactly this parameter type. If that constructor
				// is absent, inaccessible, on an abstract class, or throws, a plain GattService is
				// returned instead, so a failing subclass constructor goes unreported. gattClass
				// must not be null, because the resulting NullPointerException is not caught.
				return gattClass.getConstructor(BluetoothGattService.class).newInstance(service);
			} catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
				return new GattService(service);
			}
		}

		public GattObject createObject(BluetoothGattCharacteristic characteristic) {
			try {
				// Same fallback rule, here giving a plain GattCharacteristic with no parent
				// service.
				return gattClass.getConstructor(BluetoothGattCharacteristic.class).newInstance(characteristic);
			} catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
				return new GattCharacteristic(characteristic);
			}
		}

		public GattObject createObject(GattService service, BluetoothGattCharacteristic characteristic) {
			try {
				// Needs a public (GattService, BluetoothGattCharacteristic) constructor. On
				// failure, the plain characteristic still keeps its parent service.
				return gattClass.getConstructor(GattService.class, BluetoothGattCharacteristic.class).newInstance(service, characteristic);
			} catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
				return new GattCharacteristic(service, characteristic);
			}
		}

		public GattObject createObject(BluetoothGattDescriptor descriptor) {
			try {
				// Same fallback rule, here giving a plain GattDescriptor with no parent
				// characteristic.
				return gattClass.getConstructor(BluetoothGattDescriptor.class).newInstance(descriptor);
			} catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
				return new GattDescriptor(descriptor);
			}
		}

		public GattObject createObject(GattCharacteristic characteristic, BluetoothGattDescriptor descriptor) {
			try {
				// Needs a public (GattCharacteristic, BluetoothGattDescriptor) constructor. On
				// failure, the plain descriptor still keeps its parent characteristic.
				return gattClass.getConstructor(GattCharacteristic.class, BluetoothGattDescriptor.class).newInstance(characteristic, descriptor);
			} catch (InstantiationException | IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
				return new GattDescriptor(characteristic, descriptor);
			}
		}
	}

	/**
	 * GATT specification service.
	 */
	public static class ServiceSpec extends ObjectSpec {

		/** Specification of the service's characteristics. */
		public final ServiceCharacteristic[] characteristics;

		/**
		 * Constructor.
		 *
		 * @param name Name of service.
		 * @param type Type of service.
		 * @param uuid UUID of service.
		 * @param shortUuid Short UUID.
		 * @param description Optional description.
		 * @param characteristics Specification of the service's characteristics.
		 * @param gattClass Optional {@link GattService} class.
		 */
		public ServiceSpec(String name, String type, UUID uuid, int shortUuid, String description, ServiceCharacteristic[] characteristics, Class<? extends GattObject> gattClass) {
			super(name, type, uuid, shortUuid, description, gattClass);
			this.characteristics = characteristics;
		}

		/**
		 * Constructor.
		 *
		 * @param name Name of service.
		 * @param type Type of service.
		 * @param uuid UUID of service.
		 * @param description Optional description.
		 * @param characteristics Specification of the service's characteristics.
		 * @param gattClass Optional {@link GattService} class.
		 */
		public ServiceSpec(String name, String type, UUID uuid, String description, ServiceCharacteristic[] characteristics, Class<? extends GattObject> gattClass) {
			// No short UUID.
			this(name, type, uuid, 0, description, characteristics, gattClass);
		}
	}

	/**
	 * GATT specification object that has a value made of fields (a characteristic or a descriptor).
	 */
	public static class ObjectValueSpec extends ObjectSpec {

		/** Information fields. See Field. */
		public final Field[] fields;

		/** Encoding of the value as "little endian". */
		public final boolean littleEndian;

		/**
		 * Constructor.
		 *
		 * @param name Name of specification object.
		 * @param type Type of specification object.
		 * @param uuid UUID of specification object.
		 * @param shortUuid Short UUID.
		 * @param description Optional description.
		 * @param fields Information fields. See Field.
		 * @param littleEndian Encoding of the value as "little endian".
		 * @param gattClass Optional {@link GattObject} class of the object.
		 */
		public ObjectValueSpec(String name, String type, UUID uuid, int shortUuid, String description, Field[] fields, boolean littleEndian, Class<? extends GattObject> gattClass) {
			// littleEndian is the byte order getSize uses to read multi-byte flag and enum fields.
			super(name, type, uuid, shortUuid, description, gattClass);
			this.fields = fields;
			this.littleEndian = littleEndian;
		}

		/**
		 * Constructor.
		 *
		 * @param name Name of specification object.
		 * @param type Type of specification object.
		 * @param uuid UUID of specification object.
		 * @param description Optional description.
		 * @param fields Information fields. See Field.
		 * @param littleEndian Encoding of the value as "little endian".
		 * @param gattClass Optional {@link GattObject} class of the object.
		 */
		public ObjectValueSpec(String name, String type, UUID uuid, String description, Field[] fields, boolean littleEndian, Class<? extends GattObject> gattClass) {
			this(name, type, uuid, 0, description, fields, littleEndian, gattClass);
		}

		/**
		 * Constructor.
		 *
		 * @param name Name of specification object.
		 * @param type Type of specification object.
		 * @param uuid UUID of specification object.
		 * @param shortUuid Short UUID.
		 * @param description Optional description.
		 * @param fields Information fields. See Field.
		 * @param gattClass Optional {@link GattObject} class of the object.
		 */
		public ObjectValueSpec(String name, String type, UUID uuid, int shortUuid, String description, Field[] fields, Class<? extends GattObject> gattClass) {
			// Little endian unless stated.
			this(name, type, uuid, shortUuid, description, fields, true, gattClass);
		}

		/**
		 * Constructor.
		 *
		 * @param name Name of specification object.
		 * @param type Type of specification object.
		 * @param uuid UUID of specification object.
		 * @param description Optional description.
		 * @param fields Information fields. See Field.
		 * @param gattClass Optional {@link GattObject} class of the object.
		 */
		public ObjectValueSpec(String name, String type, UUID uuid, String description, Field[] fields, Class<? extends GattObject> gattClass) {
			// Little endian and no short UUID.
			this(name, type, uuid, 0, description, fields, true, gattClass);
		}

		/**
		 * Get the size of value.
		 * <p>
		 * The size is calculated from the fields' formats, including conditional fields whose condition is met and references.
		 *
		 * @param data The value.
		 * @return The size of value, or 0 if size cannot be calculated.
		 */
		public int getSize(byte[] data) {
			// An empty field list gives 0, the same result as an unknown size.
			if (fields.length == 0)
				return 0;
			int index = 0;
			// Holds the ordinals of the requirements enabled so far by flag and enum fields. Boxed
			// Integers work here because contains() compares with equals().
			ArrayList<Integer> requirements = new ArrayList<>();
			for (Field field : fields) {
				// A conditional field (C1 to C15) is counted only if an earlier field in this same
				// pass enabled its requirement. Fields are therefore read in order, and a flag
				// field must come before the fields it controls. Fields with Optional,
				// Conditional, if_* or multi requirements are always counted, because
				// conditional() is false for all of them.
				if (field.requirement.conditional() && !requirements.contains(field.requirement.ordinal()))
					continue;
				int size = 0;
				// A reference field is sized by the nested specification on the bytes that remain,
				// so the nested fields and conditions start from offset 0 of that slice.
				if (field.isReference()) {
					// With data, a reference that starts at or past the end of data gets size 0
					// and ends the calculation. Without data, the nested spec is sized from its
					// formats alone, and any of its conditional fields are skipped because no
					// requirement can be collected.
					if (data != null)
						size = index < data.length ? field.reference.getSize(Arrays.copyOfRange(data, index, data.length)) : 0;
					else
						size = field.reference.getSize(null);
				} else if (field.isCustom()) {
					// A custom field takes every byte from index to the end of data, and 0 when
					// data is null or already used up.
					size = field.getSize(data, index);
				} else {
					// A field of whole bytes adds bits / 8. For example, a 16-bit format adds 2
					// and a 24-bit format adds 3.
					int bits = BleSpec.Format.getBitCount(field.format);
					// Partial byte fields: only the first bit field counts the byte size
					if (bits % 8 == 0)
						size = bits / 8;
					else if (field.bit != null && field.bit == 0)
						size = field.bitByteCount;
					// Collect the requirements enabled by the field's value
					if (field.isRequirement() && data != null) {
						// Long.MIN_VALUE marks that no value was read. Formats other than the four
						// unsigned ones below leave it unchanged, so their enum or bit values
						// never enable requirements here.
						long value = Long.MIN_VALUE;
						try {
							// Multi-byte values are read in the specification's byte order; uint8
							// has no byte order.
							switch (field.format) {
							case 4: // uint8
								value = BleSpec.Format.uint8(data, index);
								break;
							case 6: // uint16
								value = BleSpec.Format.uint16(data, index, littleEndian);
								break;
							case 7: // uint24
								value = BleSpec.Format.uint24(data, index, littleEndian);
								break;
							case 8: // uint32
								value = BleSpec.Format.uint32(data, index, littleEndian);
								break;
							}
						} catch (Exception e) {
							// A read that throws resets size to 0, and that makes the whole method
							// return 0.
							size = 0;
						}
						if (value != Long.MIN_VALUE) {
							// For a bit field, each Bit is taken from the value with
							// BleUtil.getBits at its index and size, then looked up among that
							// Bit's values. Any matching EnumRequires enables its requirement for
							// the fields that follow.
							if (field.isBitField()) {
								for (Field.Bit bit : field.bitField) {
									EnumValue enumValue = bit.findBitValue((int) BleUtil.getBits(value, bit.index, bit.size));
									if (enumValue instanceof EnumRequires)
										requirements.add(((EnumRequires) enumValue).requires.ordinal());
								}
							} else if (field.isEnum()) {
								// An enum field is matched on its whole value. The int cast keeps
								// only the low 32 bits, so a uint32 of 4294967295 is looked up as
								// key -1.
								EnumValue enumValue = field.findEnumValue((int) value);
								if (enumValue instanceof EnumRequires)
									requirements.add(((EnumRequires) enumValue).requires.ordinal());
							}
						}
					}
				}
				// A single field with no known size makes the whole size unknown, so the method
				// returns 0 rather than a partial length.
				if (size == 0)
					return 0;
				index += size;
			}
			// index now holds the total byte count. For example, a uint8 flags field followed by
			// an enabled uint16 field gives 1 + 2 = 3.
			return index;
		}
	}

	/**
	 * GATT specification characteristic.
	 */
	public static class CharacteristicSpec extends ObjectValueSpec {

		/**
		 * Constructor.
		 *
		 * @param name Name of characteristic.
		 * @param type Type of characteristic.
		 * @param uuid UUID of characteristic.
		 * @param shortUuid Short UUID.
		 * @param description Optional description.
		 * @param fields Information fields. See Field.
		 * @param littleEndian Encoding of the value as "little endian".
		 * @param gattClass Optional {@link GattCharacteristic} class.
		 */
		public CharacteristicSpec(String name, String type, UUID uuid, int shortUuid, String description, Field[] fields, boolean littleEndian, Class<? extends GattObject> gattClass) {
			super(name, type, uuid, shortUuid, description, fields, littleEndian, gattClass);
		}

		/**
		 * Constructor.
		 *
		 * @param name Name of characteristic.
		 * @param type Type of characteristic.
		 * @param uuid UUID of characteristic.
		 * @param description Optional description.
		 * @param fields Information fields. See Field.
		 * @param littleEndian Encoding of the value as "little endian".
		 * @param gattClass Optional {@link GattCharacteristic} class.
		 */
		public CharacteristicSpec(String name, String type, UUID uuid, String description, Field[] fields, boolean littleEndian, Class<? extends GattObject> gattClass) {
			super(name, type, uuid, description, fields, littleEndian, gattClass);
		}

		/**
		 * Constructor.
		 *
		 * @param name Name of characteristic.
		 * @param type Type of characteristic.
		 * @param uuid UUID of characteristic.
		 * @param shortUuid Short UUID.
		 * @param description Optional description.
		 * @param fields Information fields. See Field.
		 * @param gattClass Optional {@link GattCharacteristic} class.
		 */
		public CharacteristicSpec(String name, String type, UUID uuid, int shortUuid, String description, Field[] fields, Class<? extends GattObject> gattClass) {
			// Little endian unless stated.
			this(name, type, uuid, shortUuid, description, fields, true, gattClass);
		}

		/**
		 * Constructor.
		 *
		 * @param name Name of characteristic.
		 * @param type Type of characteristic.
		 * @param uuid UUID of characteristic.
		 * @param description Optional description.
		 * @param fields Information fields. See Field.
		 * @param gattClass Optional {@link GattCharacteristic} class.
		 */
		public CharacteristicSpec(String name, String type, UUID uuid, String description, Field[] fields, Class<? extends GattObject> gattClass) {
			// Little endian and no short UUID.
			this(name, type, uuid, 0, description, fields, true, gattClass);
		}
	}

	/**
	 * GATT specification descriptor.
	 */
	public static class DescriptorSpec extends ObjectValueSpec {

		/**
		 * Constructor.
		 *
		 * @param name Name of descriptor.
		 * @param type Type of descriptor.
		 * @param uuid UUID of descriptor.
		 * @param shortUuid Short UUID.
		 * @param description Optional description.
		 * @param fields Information fields. See Field.
		 * @param littleEndian Encoding of the value as "little endian".
		 * @param gattClass Optional {@link GattDescriptor} class.
		 */
		public DescriptorSpec(String name, String type, UUID uuid, int shortUuid, String description, Field[] fields, boolean littleEndian, Class<? extends GattObject> gattClass) {
			super(name, type, uuid, shortUuid, description, fields, littleEndian, gattClass);
		}

		/**
		 * Constructor.
		 *
		 * @param name Name of descriptor.
		 * @param type Type of descriptor.
		 * @param uuid UUID of descriptor.
		 * @param description Optional description.
		 * @param fields Information fields. See Field.
		 * @param littleEndian Encoding of the value as "little endian".
		 * @param gattClass Optional {@link GattDescriptor} class.
		 */
		public DescriptorSpec(String name, String type, UUID uuid, String description, Field[] fields, boolean littleEndian, Class<? extends GattObject> gattClass) {
			super(name, type, uuid, description, fields, littleEndian, gattClass);
		}

		/**
		 * Constructor.
		 *
		 * @param name Name of descriptor.
		 * @param type Type of descriptor.
		 * @param uuid UUID of descriptor.
		 * @param shortUuid Short UUID.
		 * @param description Optional description.
		 * @param fields Information fields. See Field.
		 * @param gattClass Optional {@link GattDescriptor} class.
		 */
		public DescriptorSpec(String name, String type, UUID uuid, int shortUuid, String description, Field[] fields, Class<? extends GattObject> gattClass) {
			// Little endian unless stated.
			this(name, type, uuid, shortUuid, description, fields, true, gattClass);
		}

		/**
		 * Constructor.
		 *
		 * @param name Name of descriptor.
		 * @param type Type of descriptor.
		 * @param uuid UUID of descriptor.
		 * @param description Optional description.
		 * @param fields Information fields. See Field.
		 * @param gattClass Optional {@link GattDescriptor} class.
		 */
		public DescriptorSpec(String name, String type, UUID uuid, String description, Field[] fields, Class<? extends GattObject> gattClass) {
			// Little endian and no short UUID.
			this(name, type, uuid, 0, description, fields, true, gattClass);
		}
	}

	/** Enumeration value. */
	public static class EnumValue {

		/** Key. */
		public final int key;

		/** Value. */
		public final String value;

		/**
		 * key is the raw value matched by the find and get helpers. value is the display text and
		 * also the key for reverse lookups.
		 */
		public EnumValue(int key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	/** Enumeration value with GATT requirement. */
	public static class EnumRequires extends EnumValue {

		/**
		 * The requirement that becomes enabled for later fields when a field holds this value.
		 */
		public final Requirement requires;

		public EnumRequires(int key, String value, Requirement requires) {
			super(key, value);
			this.requires = requires;
		}
	}

	/**
	 * Information of value fields. Contains information about text representation and format of value fields.
	 */
	public static class Field {

		/** Field name. */
		public final String name;

		/** Field's requirement. */
		public final Requirement requirement;

		/** Field's multi-requirement. Used if more than one requirement applies. */
		public final Requirement[] requirements;

		/** Field's reference. Used if value field is based on another value specification. */
		public final ObjectValueSpec reference;

		/** Field's format. */
		public final int format;

		/** Field's unit. */
		public final Integer unit;

		/** Field's minimum external value. */
		public final Number min;

		/** Field's maximum external value. */
		public final Number max;

		/** Value multiplier. */
		public final Multiplier multiplier;

		/** Values of field's enumeration. See {@link EnumValue}. */
		public final EnumValue[] enumValues;

		/** Values of field's bit flags. See {@link Bit}. */
		public final Bit[] bitField;

		/** Size of the bits field in bytes. */
		public final Integer bitByteCount;

		/** Bit index. */
		public final Integer bit;

		/** Additional values of integer field. See {@link EnumValue}. */
		public final EnumValue[] additional;

		/** Format of a field with custom parsing. */
		public static final int CUSTOM = 0;

		/**
		 * Names with this prefix in a values map are markers for enabled requirements or
		 * calculated values, not field values.
		 */
		public static final String INTERNAL_NAME_PREFIX = "_";

		/**
		 * Joins the field names of nested references into one name.
		 */
		public static final String REFERENCE_NAME_DELIMITER = "__";

		/** Format of a reference field. */
		public static final int REFERENCE = Integer.MIN_VALUE;

		/**
		 * Text for key 0 of BIT_BOOLEAN and of the bitRequires overload without texts.
		 */
		public static final String BIT_FALSE = "False";

		/**
		 * Text for key 1 of BIT_BOOLEAN and of the bitRequires overload without texts.
		 */
		public static final String BIT_TRUE = "True";

		/**
		 * Text for key 0 of BIT_SUPPORT.
		 */
		public static final String BIT_NOT_SUPPORTED = "Not supported";

		/**
		 * Text for key 1 of BIT_SUPPORT.
		 */
		public static final String BIT_SUPPORTED = "Supported";

		/** Bit field set of boolean values. Values of "False" and "True". See {@link #BIT_FALSE} and {@link #BIT_TRUE}. */
		public static EnumValue[] BIT_BOOLEAN = bitValue(BIT_FALSE, BIT_TRUE);

		/** Bit field set of support values. Values of "Not supported" and "Supported". See {@link #BIT_NOT_SUPPORTED} and {@link #BIT_SUPPORTED}. */
		public static EnumValue[] BIT_SUPPORT = bitValue(BIT_NOT_SUPPORTED, BIT_SUPPORTED);

		/**
		 * Constructor.
		 *
		 * @param name Name of field.
		 * @param requirement Requirement.
		 * @param reference Reference to other value.
		 * @param format Format.
		 * @param unit Unit.
		 * @param min Minimum external value.
		 * @param max Maximum external value.
		 * @param multiplier Multiplier between actual and displayed values, for numeric fields.
		 * @param enumValues Enumeration values.
		 * @param bitField Bit field values.
		 * @param bitByteCount Bit field size.
		 * @param bit Bit index.
		 * @param additional Additional external values.
		 */
		public Field(String name, Requirement requirement, ObjectValueSpec reference, int format, Integer unit, Number min, Number max, Multiplier multiplier, EnumValue[] enumValues, Bit[] bitField, Integer bitByteCount, Integer bit, EnumValue[] additional) {
			// The single-requirement constructor leaves requirements null, so checkRequirements
			// must not be called on a field built here.
			this.name = name;
			this.requirement = requirement;
			this.requirements = null;
			this.reference = reference;
			this.format = format;
			this.unit = unit;
			this.min = min;
			this.max = max;
			this.multiplier = multiplier;
			this.enumValues = enumValues;
			this.bitField = bitField;
			this.bitByteCount = bitByteCount;
			this.bit = bit;
			this.additional = additional;
		}

		public Field(String name, Requirement requirement, int format) {
			this(name, requirement, null, format, null, null, null, null, null, null, null, null, null);
		}

		public Field(String name, Requirement requirement, int format, Number min, Number max) {
			this(name, requirement, null, format, null, min, max, null, null, null, null, null, null);
		}

		public Field(String name, Requirement requirement, int format, Number min, Number max, EnumValue[] additional) {
			this(name, requirement, null, format, null, min, max, null, null, null, null, null, additional);
		}

		/**
		 * The int unit is boxed, so hasUnit is true for every field built with one.
		 */
		public Field(String name, Requirement requirement, int format, int unit) {
			this(name, requirement, null, format, unit, null, null, null, null, null, null, null, null);
		}

		public Field(String name, Requirement requirement, int format, int unit, Multiplier multiplier) {
			this(name, requirement, null, format, unit, null, null, multiplier, null, null, null, null, null);
		}

		public Field(String name, Requirement requirement, int format, int unit, Number min, Number max) {
			this(name, requirement, null, format, unit, min, max, null, null, null, null, null, null);
		}

		public Field(String name, Requirement requirement, int format, int unit, Number min, Number max, Multiplier multiplier) {
			this(name, requirement, null, format, unit, min, max, multiplier, null, null, null, null, null);
		}

		public Field(String name, Requirement requirement, int format, Number min, Number max, Multiplier multiplier, EnumValue[] additional) {
			this(name, requirement, null, format, null, min, max, multiplier, null, null, null, null, additional);
		}

		public Field(String name, Requirement requirement, int format, int unit, Number min, Number max, Multiplier multiplier, EnumValue[] additional) {
			this(name, requirement, null, format, unit, min, max, multiplier, null, null, null, null, additional);
		}

		public Field(String name, Requirement requirement, int format, int unit, Number min, Number max, EnumValue[] additional) {
			this(name, requirement, null, format, unit, min, max, null, null, null, null, null, additional);
		}

		public Field(String name, Requirement requirement, int format, EnumValue[] enumValues) {
			this(name, requirement, null, format, null, null, null, null, enumValues, null, null, null, null);
		}

		public Field(String name, Requirement requirement, int format, EnumValue[] enumValues, Number min, Number max) {
			this(name, requirement, null, format, null, min, max, null, enumValues, null, null, null, null);
		}

		public Field(String name, Requirement requirement, int format, EnumValue[] enumValues, Number min, Number max, EnumValue[] additional) {
			this(name, requirement, null, format, null, min, max, null, enumValues, null, null, null, additional);
		}

		public Field(String name, Requirement requirement, int format, EnumValue[] enumValues, int unit) {
			this(name, requirement, null, format, unit, null, null, null, enumValues, null, null, null, null);
		}

		public Field(String name, Requirement requirement, int format, EnumValue[] enumValues, int unit, Number min, Number max) {
			this(name, requirement, null, format, unit, min, max, null, enumValues, null, null, null, null);
		}

		public Field(String name, Requirement requirement, int format, EnumValue[] enumValues, int unit, Number min, Number max, EnumValue[] additional) {
			this(name, requirement, null, format, unit, min, max, null, enumValues, null, null, null, additional);
		}

		/**
		 * bitByteCount is the format's bit count divided by 8; for example, 8 bits give 1 and 16
		 * give 2. A format under 8 bits gives 0.
		 */
		public Field(String name, Requirement requirement, int format, Bit... bitField) {
			this(name, requirement, null, format, null, null, null, null, null, bitField, BleSpec.Format.getBitCount(format) / 8, null, null);
		}

		public Field(String name, Requirement requirement, int format, Integer min, Integer max, Bit... bitField) {
			this(name, requirement, null, format, null, min, max, null, null, bitField, BleSpec.Format.getBitCount(format) / 8, null, null);
		}

		/**
		 * bit.first is the byte count of the sub-byte group and bit.second is the bit index. For
		 * example, Pair(1, 0) marks the first field of a one-byte group, the only field whose byte
		 * getSize counts.
		 */
		public Field(String name, Requirement requirement, int format, Pair<Integer, Integer> bit) {
			this(name, requirement, null, format, null, null, null, null, null, null, bit.first, bit.second, null);
		}

		/**
		 * format is REFERENCE, so isReference is true and getSize sizes the field from the
		 * referenced specification.
		 */
		public Field(String name, Requirement requirement, ObjectValueSpec reference) {
			this(name, requirement, reference, Field.REFERENCE, null, null, null, null, null, null, null, null, null);
		}

		/**
		 * requirement is forced to multi, so the field is required only when every listed
		 * requirement is enabled.
		 */
		public Field(String name, Requirement[] requirements, ObjectValueSpec reference, int format, Integer unit, Number min, Number max, Multiplier multiplier, EnumValue[] enumValues, Bit[] bitField, Integer bitByteCount, Integer bit, EnumValue[] additional) {
			this.name = name;
			this.requirement = Requirement.multi;
			this.requirements = requirements;
			this.reference = reference;
			this.format = format;
			this.unit = unit;
			this.min = min;
			this.max = max;
			this.multiplier = multiplier;
			this.enumValues = enumValues;
			this.bitField = bitField;
			this.bitByteCount = bitByteCount;
			this.bit = bit;
			this.additional = additional;
		}

		public Field(String name, Requirement[] requirements, int format) {
			this(name, requirements, null, format, null, null, null, null, null, null, null, null, null);
		}

		public Field(String name, Requirement[] requirements, int format, Number min, Number max) {
			this(name, requirements, null, format, null, min, max, null, null, null, null, null, null);
		}

		public Field(String name, Requirement[] requirements, int format, Number min, Number max, EnumValue[] additional) {
			this(name, requirements, null, format, null, min, max, null, null, null, null, null, additional);
		}

		public Field(String name, Requirement[] requirements, int format, int unit) {
			this(name, requirements, null, format, unit, null, null, null, null, null, null, null, null);
		}

		public Field(String name, Requirement[] requirements, int format, int unit, Multiplier multiplier) {
			this(name, requirements, null, format, unit, null, null, multiplier, null, null, null, null, null);
		}

		public Field(String name, Requirement[] requirements, int format, int unit, Number min, Number max) {
			this(name, requirements, null, format, unit, min, max, null, null, null, null, null, null);
		}

		public Field(String name, Requirement[] requirements, int format, int unit, Number min, Number max, Multiplier multiplier) {
			this(name, requirements, null, format, unit, min, max, multiplier, null, null, null, null, null);
		}

		public Field(String name, Requirement[] requirements, int format, Number min, Number max, Multiplier multiplier, EnumValue[] additional) {
			this(name, requirements, null, format, null, min, max, multiplier, null, null, null, null, additional);
		}

		public Field(String name, Requirement[] requirements, int format, int unit, Number min, Number max, Multiplier multiplier, EnumValue[] additional) {
			this(name, requirements, null, format, unit, min, max, multiplier, null, null, null, null, additional);
		}

		public Field(String name, Requirement[] requirements, int format, int unit, Number min, Number max, EnumValue[] additional) {
			this(name, requirements, null, format, unit, min, max, null, null, null, null, null, additional);
		}

		public Field(String name, Requirement[] requirements, int format, EnumValue[] enumValues) {
			this(name, requirements, null, format, null, null, null, null, enumValues, null, null, null, null);
		}

		public Field(String name, Requirement[] requirements, int format, EnumValue[] enumValues, Number min, Number max) {
			this(name, requirements, null, format, null, min, max, null, enumValues, null, null, null, null);
		}

		public Field(String name, Requirement[] requirements, int format, EnumValue[] enumValues, Number min, Number max, EnumValue[] additional) {
			this(name, requirements, null, format, null, min, max, null, enumValues, null, null, null, additional);
		}

		public Field(String name, Requirement[] requirements, int format, EnumValue[] enumValues, int unit) {
			this(name, requirements, null, format, unit, null, null, null, enumValues, null, null, null, null);
		}

		public Field(String name, Requirement[] requirements, int format, EnumValue[] enumValues, int unit, Number min, Number max) {
			this(name, requirements, null, format, unit, min, max, null, enumValues, null, null, null, null);
		}

		public Field(String name, Requirement[] requirements, int format, EnumValue[] enumValues, int unit, Number min, Number max, EnumValue[] additional) {
			this(name, requirements, null, format, unit, min, max, null, enumValues, null, null, null, additional);
		}

		public Field(String name, Requirement[] requirements, int format, Bit[] bitField) {
			// bitByteCount follows the same bits / 8 rule.
			this(name, requirements, null, format, null, null, null, null, null, bitField, BleSpec.Format.getBitCount(format) / 8, null, null);
		}

		public Field(String name, Requirement[] requirements, int format, Integer min, Integer max, Bit[] bitField) {
			this(name, requirements, null, format, null, min, max, null, null, bitField, BleSpec.Format.getBitCount(format) / 8, null, null);
		}

		public Field(String name, Requirement[] requirements, int format, Pair<Integer, Integer> bit) {
			// Same Pair layout: the byte count first, then the bit index.
			this(name, requirements, null, format, null, null, null, null, null, null, bit.first, bit.second, null);
		}

		/**
		 * A reference with several requirements; format is REFERENCE.
		 */
		public Field(String name, Requirement[] requirement, ObjectValueSpec reference) {
			this(name, requirement, reference, Field.REFERENCE, null, null, null, null, null, null, null, null, null);
		}

		/**
		 * Keys 0 and 1 for a one-bit flag; neither key enables a requirement.
		 */
		public static EnumValue[] bitValue(String falseValue, String trueValue) {
			return new EnumValue[] { new EnumValue(0, falseValue), new EnumValue(1, trueValue) };
		}

		/**
		 * Only key 1 carries the requirement, so the condition holds only while the bit is set.
		 */
		public static EnumValue[] bitRequires(Requirement requirement, String falseValue, String trueValue) {
			return new EnumValue[] { new EnumValue(0, falseValue), new EnumRequires(1, trueValue, requirement) };
		}

		/**
		 * Same as above, using the False and True texts.
		 */
		public static EnumValue[] bitRequires(Requirement requirement) {
			return new EnumValue[] { new EnumValue(0, BIT_FALSE), new EnumRequires(1, BIT_TRUE, requirement) };
		}

		/**
		 * Both keys carry a requirement, so the bit selects one of two conditions: 0 enables
		 * falseRequirement and 1 enables trueRequirement.
		 */
		public static EnumValue[] bitSelect(String falseValue, Requirement falseRequirement, String trueValue, Requirement trueRequirement) {
			return new EnumValue[] { new EnumRequires(0, falseValue, falseRequirement), new EnumRequires(1, trueValue, trueRequirement) };
		}

		/**
		 * Check if field is required, based on requirement.
		 *
		 * @param values Other field values.
		 * @return True if field is mandatory or its condition is met.
		 */
		public boolean isRequired(Map<String, Object> values) {
			// && binds tighter than ||. Mandatory is always required, C1 to C15 need their marker
			// in values, and multi needs every marker. Every other requirement gives false.
			return requirement == Requirement.Mandatory || requirement.conditional() && checkRequirement(values) || requirement.multi() && checkRequirements(values);
		}

		/**
		 * Check if the values contain this field's requirement.
		 *
		 * @param values Other field values.
		 * @return True if the internal name of the requirement is present.
		 */
		public boolean checkRequirement(Map<String, Object> values) {
			// Only the presence of a key such as "_C3" counts; the mapped value is ignored.
			return values.containsKey(requirementName(requirement));
		}

		/**
		 * Check if the values contain all of this field's requirements.
		 *
		 * @param values Other field values.
		 * @return True if the internal names of all requirements are present.
		 */
		public boolean checkRequirements(Map<String, Object> values) {
			// An empty requirements array passes. A null one throws NullPointerException, so only
			// multi fields may reach this loop.
			for (Requirement requirement : requirements)
				if (!values.containsKey(requirementName(requirement)))
					return false;
			return true;
		}

		/**
		 * Check if conditional field does not match its condition.
		 *
		 * @param values Other field values.
		 * @return True if the condition is false.
		 */
		public boolean isConditionMissing(Map<String, Object> values) {
			// Mandatory, Optional and the other requirements that are neither conditional nor
			// multi never count as missing.
			return requirement.conditional() && !checkRequirement(values) || requirement.multi() && !checkRequirements(values);
		}

		/**
		 * Check if field has an associated unit.
		 *
		 * @return True if field has {@link #unit}.
		 */
		public boolean hasUnit() {
			return unit != null;
		}

		/**
		 * Check if field has a value multiplier.
		 *
		 * @return True if field has {@link #multiplier}.
		 */
		public boolean hasMultiplier() {
			return multiplier != null;
		}

		/**
		 * Check if field has an enumeration.
		 *
		 * @return True if field has {@link #enumValues}.
		 */
		public boolean isEnum() {
			return enumValues != null;
		}

		/**
		 * Check if field has a bit field list.
		 *
		 * @return True if field has {@link #bitField}.
		 */
		public boolean isBitField() {
			return bitField != null;
		}

		/**
		 * Check if field's enumeration or bit values contain conditional values.
		 *
		 * @return True if at least one value is an {@link EnumRequires}.
		 */
		public boolean isRequirement() {
			// When bitField is set, enumValues is not inspected at all.
			if (bitField == null && enumValues == null)
				return false;
			if (bitField != null) {
				for (Bit bit : bitField)
					for (EnumValue value : bit.values)
						if (value instanceof EnumRequires)
							return true;
			} else {
				for (EnumValue value : enumValues)
					if (value instanceof EnumRequires)
						return true;
			}
			return false;
		}

		/**
		 * Check if field contains a reference to another value.
		 *
		 * @return True if field has {@link #reference}.
		 */
		public boolean isReference() {
			return reference != null;
		}

		/**
		 * Check if integer field has additional values.
		 *
		 * @return True if field has {@link #additional}.
		 */
		public boolean hasAdditional() {
			return additional != null;
		}

		/**
		 * Find a field from a field list by field name.
		 *
		 * @param fields  List of fields
		 * @param name    Field's name
		 *
		 * @return The field, if found. Null if no field matches name.
		 */
		public static Field findField(Field[] fields, String name) {
			// The first match wins. Names compare case-sensitively, and a field with a null name
			// throws NullPointerException.
			for (Field field : fields)
				if (field.name.equals(name))
					return field;
			return null;
		}

		/**
		 * Get enumeration value from a list.
		 *
		 * @param enums Enumeration values, see {@link EnumValue}
		 * @param key Enumeration key to be searched for
		 *
		 * @return the value, or null if key doesn't exist
		 */
		public static String getEnumValue(EnumValue[] enums, int key) {
			// Linear search where the first entry with a matching key wins. enums must not be
			// null.
			for (EnumValue enumValue : enums)
				if (enumValue.key == key)
					return enumValue.value;
			return null;
		}

		/**
		 * Get enumeration key from a list.
		 *
		 * @param enums Enumeration values, see {@link EnumValue}
		 * @param value Enumeration value to be searched for
		 *
		 * @return the key, or {@link Integer#MIN_VALUE} if value is not an enumeration value
		 */
		public static int getEnumKey(EnumValue[] enums, String value) {
			// The not-found result is REFERENCE, that is Integer.MIN_VALUE, so an entry whose key
			// is Integer.MIN_VALUE cannot be told apart from a miss.
			for (EnumValue enumValue : enums)
				if (enumValue.value.equals(value))
					return enumValue.key;
			return REFERENCE;
		}

		/**
		 * Find enumeration item from a list.
		 *
		 * @param enums Enumeration values, see {@link EnumValue}
		 * @param key Enumeration key to be searched for
		 *
		 * @return the enumeration item (key/value), or null if key doesn't exist
		 */
		public static EnumValue findEnumValue(EnumValue[] enums, int key) {
			// Linear search where the first matching key wins. enums must not be null.
			for (EnumValue enumValue : enums)
				if (enumValue.key == key)
					return enumValue;
			return null;
		}

		/**
		 * Find enumeration item from a list.
		 *
		 * @param enums Enumeration values, see {@link EnumValue}
		 * @param value Enumeration value to be searched for
		 *
		 * @return the enumeration item (key/value), or null if value doesn't exist
		 */
		public static EnumValue findEnumValue(EnumValue[] enums, String value) {
			// Compares display texts case-sensitively; the first match wins, and an entry with a
			// null value throws NullPointerException.
			for (EnumValue enumValue : enums)
				if (enumValue.value.equals(value))
					return enumValue;
			return null;
		}

		/**
		 * Get enumeration values from a list as an array.
		 *
		 * @param enums Enumeration values, see {@link EnumValue}
		 *
		 * @return the list or empty
		 */
		public static String[] getEnumValues(EnumValue[] enums) {
			// Same order as enums; an empty array gives an empty array.
			String[] values = new String[enums.length];
			for (int i = 0; i < enums.length; i++)
				values[i] = enums[i].value;
			return values;
		}

		/**
		 * Get enumeration keys from a list as an array.
		 *
		 * @param enums Enumeration values, see {@link EnumValue}
		 *
		 * @return the list or empty
		 */
		public static int[] getEnumKeys(EnumValue[] enums) {
			// Same order as enums; an empty array gives an empty array.
			int[] keys = new int[enums.length];
			for (int i = 0; i < enums.length; i++)
				keys[i] = enums[i].key;
			return keys;
		}

		/**
		 * Get field's enumeration value.
		 *
		 * @param key Enumeration key to be searched for
		 *
		 * @return the value, or null if key doesn't exist
		 */
		public String getEnumValue(int key) {
			// Needs enumValues. On a non-enum field, iterating the null array throws
			// NullPointerException.
			return getEnumValue(enumValues, key);
		}

		/**
		 * Needs enumValues, as getEnumValue does.
		 */
		public EnumValue findEnumValue(int key) {
			return findEnumValue(enumValues, key);
		}

		/**
		 * Get enumeration values from a field as an array.
		 *
		 * @return the list or empty
		 */
		public String[] getEnumValues() {
			return getEnumValues(enumValues);
		}

		/**
		 * Get enumeration keys from a field as an array.
		 *
		 * @return the list or empty
		 */
		public int[] getEnumKeys() {
			return getEnumKeys(enumValues);
		}

		/**
		 * Get field's additional value.
		 *
		 * @param key Enumeration key to be searched for
		 *
		 * @return the value, or null if key doesn't exist
		 */
		public String getAdditional(int key) {
			// Needs additional; check hasAdditional first.
			return getEnumValue(additional, key);
		}

		/**
		 * Find field's additional value (enumeration item).
		 *
		 * @param key Enumeration key to be searched for
		 *
		 * @return the enumeration item (key/value), or null if key doesn't exist
		 */
		public EnumValue findAdditional(int key) {
			return findEnumValue(additional, key);
		}

		/**
		 * Get field's additional values as an array.
		 *
		 * @return the list or empty
		 */
		public String[] getAdditionalValues() {
			return getEnumValues(additional);
		}

		/**
		 * Get field's additional keys as an array.
		 *
		 * @return the list or empty
		 */
		public int[] getAdditionalKeys() {
			return getEnumKeys(additional);
		}

		/**
		 * Check if external value falls in field range.
		 *
		 * @param value An external integer or decimal value
		 *
		 * @return True if value falls in field range, field range is not set, or format is not integer or IEEE-754 float.
		 */
		public boolean checkRange(Number value) {
			// Without min and max, every value passes. With them, only integer formats and float32
			// or float64 are checked, and any other format passes.
			if (min != null || max != null) {
				if (BleSpec.Format.isInteger(format)) {
					// Integers compare as long, truncating decimals on both sides; for example,
					// 3.7 is checked as 3 and a min of 0.5 as 0.
					long n = value.longValue();
					if ((min != null && n < min.longValue()) || (max != null && n > max.longValue()))
						return false;
				} else if (format == 20 || format == 21) { // float32, float64
					// Floating formats compare as double, with no truncation.
					double n = value.doubleValue();
					if ((min != null && n < min.doubleValue()) || (max != null && n > max.doubleValue()))
						return false;
				}
			}
			return true;
		}

		/**
		 * Check if external value falls in field range.
		 * <p>
		 * If not, it checks if field has an associated additional values list and the specified value is one of the predefined values.
		 *
		 * @param value An external integer or decimal value
		 *
		 * @return If value is one of the predefined values or falls in field range.
		 */
		public boolean checkRangeAdditional(Number value) {
			// The additional lookup truncates to int; for example, 255.9 is looked up as 255.
			return checkRange(value) || (additional != null && findAdditional(value.intValue()) != null);
		}

		/**
		 * Create name in internal format.
		 *
		 * @return Internal name.
		 */
		public static String internalName(String name) {
			// For example, "Speed" becomes "_Speed".
			return INTERNAL_NAME_PREFIX + name;
		}

		/**
		 * Check if a name matches the internal format.
		 *
		 * @param name Name to check.
		 *
		 * @return True if the name is in internal format.
		 */
		public static boolean isInternalName(String name) {
			// Any name starting with the prefix counts, including one that starts with the
			// reference delimiter.
			return name.startsWith(INTERNAL_NAME_PREFIX);
		}

		/**
		 * Get the (internal) name of field requirement.
		 *
		 * @return Internal name of requirement.
		 * @see #internalName(String)
		 */
		public static String requirementName(Requirement requirement) {
			// Uses the enum constant name; for example, C3 gives "_C3". Renaming a constant
			// changes every key built from it.
			return internalName(requirement.toString());
		}

		/**
		 * Get the (internal) name of field's calculated value.
		 *
		 * @return Internal name of value.
		 * @see #internalName(String)
		 */
		public static String calculatedValueName(String name) {
			// Uses the same prefix as requirementName. A field named like a requirement constant,
			// for example "C1", therefore gets the same key "_C1" as that requirement.
			return internalName(name);
		}

		/**
		 * Create a reference name by joining field names with {@link #REFERENCE_NAME_DELIMITER}.
		 *
		 * @param names Field names of reference.
		 *
		 * @return the joined name.
		 */
		public static String referenceName(String... names) {
			// For example, ("Flags", "Unit") gives "Flags__Unit".
			return BleUtil.join(Arrays.asList(names), REFERENCE_NAME_DELIMITER);
		}

		/**
		 * Split reference name into reference field names.
		 *
		 * @return String array with field names.
		 */
		public static String[] splitReferenceName(String name) {
			// String.split takes a regex, and "__" has no special characters. For example, "A__B"
			// gives {"A", "B"} and "A___B" gives {"A", "_B"}. Trailing empty parts are dropped.
			return name.split(REFERENCE_NAME_DELIMITER);
		}

		/**
		 * Check if field has custom format.
		 */
		public boolean isCustom() {
			// CUSTOM is 0, so a field whose format is 0 counts as custom and takes the rest of the
			// data in getSize.
			return format == CUSTOM;
		}

		/**
		 * Get a value text to display for a field value.
		 *
		 * @param value Field value.
		 * @param values Other field values.
		 *
		 * @return The field's value text or null.
		 * @see #getParsedValueText(Object, Map)
		 */
		public String getValueText(Object value, Map<String, Object> values) {
			// Delegates to getParsedValueText, which returns null at this level.
			return getParsedValueText(value, values);
		}

		/**
		 * Get the size of a custom field's value.
		 *
		 * @param data Value data.
		 * @param index Field index in data.
		 *
		 * @return The remaining bytes from index, or 0 if data is null or index is past the end.
		 */
		public int getSize(byte[] data, int index) {
			// For example, 10 bytes of data with index 4 give 6, and index 10 gives 0.
			return data != null && index < data.length ? data.length - index : 0;
		}

		/**
		 * Accepts every value at this level.
		 */
		public boolean checkValue(Object value, Map<String, Object> values) {
			return true;
		}

		/**
		 * Produces no bytes at this level.
		 */
		public byte[] createValue(Object value, Map<String, Object> values, boolean littleEndian) {
			return null;
		}

		/**
		 * Gives no text at this level.
		 */
		public String getParsedValueText(Object value, Map<String, Object> values) {
			return null;
		}

		/**
		 * Parses nothing at this level and does not read src.
		 */
		public Object parseValue(ByteBuffer src, Map<String, Object> values) {
			return null;
		}

		/**
		 * Treats every value as valid at this level.
		 */
		public boolean validValue(Object value, Map<String, Object> values) {
			return true;
		}

		/**
		 * One named sub-field of a bit field, taken from the field's value by index and size.
		 */
		public static class Bit {

			public final String name;

			public final int index;

			public final int size;

			/**
			 * Keyed by the extracted sub-value; an EnumRequires entry enables a requirement in
			 * getSize.
			 */
			public final EnumValue[] values;

			public Bit(String name, int index, int size, EnumValue... values) {
				this.name = name;
				this.index = index;
				this.size = size;
				this.values = values;
			}

			public String getBitValue(int key) {
				return getEnumValue(values, key);
			}

			public EnumValue findBitValue(int key) {
				return findEnumValue(values, key);
			}
		}

		/**
		 * Scale between the stored (internal) value and the displayed (external) value of a
		 * numeric field.
		 */
		public static class Multiplier {

			/** Multiplier between external and internal value. */
			public final double value;

			/** Exponent used to calculate {@link #value}. */
			public final int exponent;

			/** Multiplier used to calculate {@link #value}. */
			public final int multiplier;

			public Multiplier(int exponent, int multiplier, boolean decimal) {
				this.exponent = exponent;
				this.multiplier = multiplier;
				// value is multiplier × base^exponent, with base 10 when decimal and 2 otherwise.
				// For example, exponent -2 with multiplier 5 in decimal gives 0.05, and exponent
				// -8 in binary gives 0.00390625.
				this.value = multiplier * Math.pow(decimal ? 10 : 2, exponent);
			}

			public Multiplier(int exponent, int multiplier) {
				// Uses a decimal base with the given exponent; for example, Multiplier(-1, 5)
				// gives 0.5.
				this(exponent, multiplier, true);
			}

			public Multiplier(int exponent, boolean decimal) {
				// Uses multiplier 1; for example, Multiplier(-8, false) gives 2^-8.
				this(exponent, 1, decimal);
			}

			public Multiplier(int exponent) {
				// A power of ten only; for example, Multiplier(-2) gives 0.01.
				this(exponent, 1, true);
			}

			/**
			 * Only a non-negative exponent keeps value a whole number, since multiplier is an int.
			 */
			public boolean isInteger() {
				return exponent >= 0;
			}

			/**
			 * Gives the number of decimal places needed to show a result. For example, exponent -3
			 * gives 3, and any exponent of 0 or more gives 0. The count depends on the exponent
			 * alone, binary multipliers included.
			 */
			public int getPrecision() {
				return exponent < 0 ? -exponent : 0;
			}

			/**
			 * Converts a raw field value to its external value. internalValue must match the
			 * format: a FLOAT_BASE for the two IEEE-11073 formats and a Number otherwise, or the
			 * cast throws ClassCastException.
			 */
			public Number calculate(Object internalValue, int format) {
				if (format == 22 || format == 23) // IEEE-11073 SFLOAT, FLOAT
					return value * ((BleSpec.Format.FLOAT_BASE) internalValue).getValue();
				// Integer formats with an integer multiplier give an Integer from int
				// multiplication; for example, value 10 and raw 7 give 70. Every other case gives
				// a Double; for example, value 0.5 and raw 7 give 3.5. The int cast applies to
				// value before the product.
				return BleSpec.Format.isInteger(format) && isInteger() ? (Number) Integer.valueOf((int) value * ((Number) internalValue).intValue()) : Double.valueOf(value * ((Number) internalValue).doubleValue());
			}

			/**
			 * Gives the same internal name as Field.calculatedValueName for the field's name.
			 */
			public String calculatedValueName(Field field) {
				return Field.calculatedValueName(field.name);
			}
		}
	}

	/**
	 * Public and mutable, filled once when the class initializes. A second put with the same UUID
	 * replaces the earlier spec.
	 */
	public static final HashMap<UUID, ServiceSpec> services = new HashMap<>();

	static {
		services.put(GenericAccessService.UUID, GenericAccessService.SPEC);
		services.put(GenericAttributeService.UUID, GenericAttributeService.SPEC);
		services.put(ImmediateAlertService.UUID, ImmediateAlertService.SPEC);
		services.put(LinkLossService.UUID, LinkLossService.SPEC);
		services.put(TxPowerService.UUID, TxPowerService.SPEC);
		services.put(CurrentTimeService.UUID, CurrentTimeService.SPEC);
		services.put(ReferenceTimeUpdateService.UUID, ReferenceTimeUpdateService.SPEC);
		services.put(NextDstChangeService.UUID, NextDstChangeService.SPEC);
		services.put(GlucoseService.UUID, GlucoseService.SPEC);
		services.put(HealthThermometerService.UUID, HealthThermometerService.SPEC);
		services.put(DeviceInformationService.UUID, DeviceInformationService.SPEC);
		services.put(HeartRateService.UUID, HeartRateService.SPEC);
		services.put(PhoneAlertStatusService.UUID, PhoneAlertStatusService.SPEC);
		services.put(BatteryService.UUID, BatteryService.SPEC);
		services.put(BloodPressureService.UUID, BloodPressureService.SPEC);
		services.put(AlertNotificationService.UUID, AlertNotificationService.SPEC);
		services.put(HumanInterfaceDeviceService.UUID, HumanInterfaceDeviceService.SPEC);
		services.put(ScanParametersService.UUID, ScanParametersService.SPEC);
		services.put(RunningSpeedAndCadenceService.UUID, RunningSpeedAndCadenceService.SPEC);
		services.put(AutomationIoService.UUID, AutomationIoService.SPEC);
		services.put(CyclingSpeedAndCadenceService.UUID, CyclingSpeedAndCadenceService.SPEC);
		services.put(CyclingPowerService.UUID, CyclingPowerService.SPEC);
		services.put(LocationAndNavigationService.UUID, LocationAndNavigationService.SPEC);
		services.put(EnvironmentalSensingService.UUID, EnvironmentalSensingService.SPEC);
		services.put(BodyCompositionService.UUID, BodyCompositionService.SPEC);
		services.put(UserDataService.UUID, UserDataService.SPEC);
		services.put(WeightScaleService.UUID, WeightScaleService.SPEC);
		services.put(BondManagementService.UUID, BondManagementService.SPEC);
		services.put(ContinuousGlucoseMonitoringService.UUID, ContinuousGlucoseMonitoringService.SPEC);
		services.put(InternetProtocolSupportService.UUID, InternetProtocolSupportService.SPEC);
		services.put(IndoorPositioningService.UUID, IndoorPositioningService.SPEC);
		services.put(PulseOximeterService.UUID, PulseOximeterService.SPEC);
		services.put(HttpProxyService.UUID, HttpProxyService.SPEC);
		services.put(TransportDiscoveryService.UUID, TransportDiscoveryService.SPEC);
		services.put(ObjectTransferService.UUID, ObjectTransferService.SPEC);
		services.put(FitnessMachineService.UUID, FitnessMachineService.SPEC);
		services.put(MeshProvisioningService.UUID, MeshProvisioningService.SPEC);
		services.put(MeshProxyService.UUID, MeshProxyService.SPEC);
		services.put(ReconnectionConfigurationService.UUID, ReconnectionConfigurationService.SPEC);
		services.put(InsulinDeliveryService.UUID, InsulinDeliveryService.SPEC);
		services.put(BinarySensorService.UUID, BinarySensorService.SPEC);
		services.put(EmergencyConfigurationService.UUID, EmergencyConfigurationService.SPEC);
		services.put(SuotaService.UUID, SuotaService.SPEC);
		services.put(DspsService.UUID, DspsService.SPEC);
		services.put(CodelessService.UUID, CodelessService.SPEC);
		services.put(IotSensorsService.UUID, IotSensorsService.SPEC);
		// Also registered under the 16-bit UUID, so a lookup by either UUID gives the same spec.
		services.put(IotSensorsService.UUID_16BIT, IotSensorsService.SPEC);
		services.put(IotSensors580Service.UUID, IotSensors580Service.SPEC);
		services.put(WearablesService.UUID, WearablesService.SPEC);
		// Same double registration as above, under the 16-bit UUID.
		services.put(WearablesService.UUID_16BIT, WearablesService.SPEC);
		services.put(RcuCustomService.UUID, RcuCustomService.SPEC);
		services.put(ConfigurationService.UUID, ConfigurationService.SPEC);
		services.put(AppleNotificationCenterService.UUID, AppleNotificationCenterService.SPEC);
		services.put(AppleMediaService.UUID, AppleMediaService.SPEC);
	}

	/**
	 * Characteristic specs by UUID; getSpec checks this map only when services has no entry.
	 */
	public static final HashMap<UUID, CharacteristicSpec> characteristics = new HashMap<>();

	static {
		characteristics.put(DeviceNameCharacteristic.UUID, DeviceNameCharacteristic.SPEC);
		characteristics.put(AppearanceCharacteristic.UUID, AppearanceCharacteristic.SPEC);
		characteristics.put(PeripheralPrivacyFlagCharacteristic.UUID, PeripheralPrivacyFlagCharacteristic.SPEC);
		characteristics.put(ReconnectionAddressCharacteristic.UUID, ReconnectionAddressCharacteristic.SPEC);
		characteristics.put(PeripheralPreferredConnectionParametersCharacteristic.UUID, PeripheralPreferredConnectionParametersCharacteristic.SPEC);
		characteristics.put(CentralAddressResolutionCharacteristic.UUID, CentralAddressResolutionCharacteristic.SPEC);
		characteristics.put(ResolvablePrivateAddressOnlyCharacteristic.UUID, ResolvablePrivateAddressOnlyCharacteristic.SPEC);
		characteristics.put(ServiceChangedCharacteristic.UUID, ServiceChangedCharacteristic.SPEC);
		characteristics.put(ClientSupportedFeaturesCharacteristic.UUID, ClientSupportedFeaturesCharacteristic.SPEC);
		characteristics.put(ServerSupportedFeaturesCharacteristic.UUID, ServerSupportedFeaturesCharacteristic.SPEC);
		characteristics.put(DatabaseHashCharacteristic.UUID, DatabaseHashCharacteristic.SPEC);
		characteristics.put(AlertLevelCharacteristic.UUID, AlertLevelCharacteristic.SPEC);
		characteristics.put(TxPowerLevelCharacteristic.UUID, TxPowerLevelCharacteristic.SPEC);
		characteristics.put(CurrentTimeCharacteristic.UUID, CurrentTimeCharacteristic.SPEC);
		characteristics.put(LocalTimeInformationCharacteristic.UUID, LocalTimeInformationCharacteristic.SPEC);
		characteristics.put(ReferenceTimeInformationCharacteristic.UUID, ReferenceTimeInformationCharacteristic.SPEC);
		characteristics.put(TimeUpdateControlPointCharacteristic.UUID, TimeUpdateControlPointCharacteristic.SPEC);
		characteristics.put(TimeUpdateStateCharacteristic.UUID, TimeUpdateStateCharacteristic.SPEC);
		characteristics.put(TimeWithDstCharacteristic.UUID, TimeWithDstCharacteristic.SPEC);
		characteristics.put(GlucoseMeasurementCharacteristic.UUID, GlucoseMeasurementCharacteristic.SPEC);
		characteristics.put(GlucoseMeasurementContextCharacteristic.UUID, GlucoseMeasurementContextCharacteristic.SPEC);
		characteristics.put(GlucoseFeatureCharacteristic.UUID, GlucoseFeatureCharacteristic.SPEC);
		characteristics.put(RecordAccessControlPointCharacteristic.UUID, RecordAccessControlPointCharacteristic.SPEC);
		characteristics.put(TemperatureMeasurementCharacteristic.UUID, TemperatureMeasurementCharacteristic.SPEC);
		characteristics.put(TemperatureTypeCharacteristic.UUID, TemperatureTypeCharacteristic.SPEC);
		characteristics.put(IntermediateTemperatureCharacteristic.UUID, IntermediateTemperatureCharacteristic.SPEC);
		characteristics.put(MeasurementIntervalCharacteristic.UUID, MeasurementIntervalCharacteristic.SPEC);
		characteristics.put(ModelNumberStringCharacteristic.UUID, ModelNumberStringCharacteristic.SPEC);
		characteristics.put(SerialNumberStringCharacteristic.UUID, SerialNumberStringCharacteristic.SPEC);
		characteristics.put(FirmwareRevisionStringCharacteristic.UUID, FirmwareRevisionStringCharacteristic.SPEC);
		characteristics.put(HardwareRevisionStringCharacteristic.UUID, HardwareRevisionStringCharacteristic.SPEC);
		characteristics.put(SoftwareRevisionStringCharacteristic.UUID, SoftwareRevisionStringCharacteristic.SPEC);
		characteristics.put(ManufacturerNameStringCharacteristic.UUID, ManufacturerNameStringCharacteristic.SPEC);
		characteristics.put(SystemIdCharacteristic.UUID, SystemIdCharacteristic.SPEC);
		characteristics.put(PnpIdCharacteristic.UUID, PnpIdCharacteristic.SPEC);
		characteristics.put(RegulatoryCertificationDataListCharacteristic.UUID, RegulatoryCertificationDataListCharacteristic.SPEC);
		characteristics.put(HeartRateMeasurementCharacteristic.UUID, HeartRateMeasurementCharacteristic.SPEC);
		characteristics.put(BodySensorLocationCharacteristic.UUID, BodySensorLocationCharacteristic.SPEC);
		characteristics.put(HeartRateControlPointCharacteristic.UUID, HeartRateControlPointCharacteristic.SPEC);
		characteristics.put(AlertStatusCharacteristic.UUID, AlertStatusCharacteristic.SPEC);
		characteristics.put(RingerControlPointCharacteristic.UUID, RingerControlPointCharacteristic.SPEC);
		characteristics.put(RingerSettingCharacteristic.UUID, RingerSettingCharacteristic.SPEC);
		characteristics.put(BatteryLevelCharacteristic.UUID, BatteryLevelCharacteristic.SPEC);
		characteristics.put(BatteryPowerStateCharacteristic.UUID, BatteryPowerStateCharacteristic.SPEC);
		characteristics.put(BatteryLevelStateCharacteristic.UUID, BatteryLevelStateCharacteristic.SPEC);
		characteristics.put(BloodPressureMeasurementCharacteristic.UUID, BloodPressureMeasurementCharacteristic.SPEC);
		characteristics.put(IntermediateCuffPressureCharacteristic.UUID, IntermediateCuffPressureCharacteristic.SPEC);
		characteristics.put(BloodPressureFeatureCharacteristic.UUID, BloodPressureFeatureCharacteristic.SPEC);
		characteristics.put(AlertCategoryIdBitMaskCharacteristic.UUID, AlertCategoryIdBitMaskCharacteristic.SPEC);
		characteristics.put(AlertCategoryIdCharacteristic.UUID, AlertCategoryIdCharacteristic.SPEC);
		characteristics.put(AlertNotificationControlPointCharacteristic.UUID, AlertNotificationControlPointCharacteristic.SPEC);
		characteristics.put(UnreadAlertStatusCharacteristic.UUID, UnreadAlertStatusCharacteristic.SPEC);
		characteristics.put(NewAlertCharacteristic.UUID, NewAlertCharacteristic.SPEC);
		characteristics.put(SupportedNewAlertCategoryCharacteristic.UUID, SupportedNewAlertCategoryCharacteristic.SPEC);
		characteristics.put(SupportedUnreadAlertCategoryCharacteristic.UUID, SupportedUnreadAlertCategoryCharacteristic.SPEC);
		characteristics.put(BootKeyboardInputReportCharacteristic.UUID, BootKeyboardInputReportCharacteristic.SPEC);
		characteristics.put(BootKeyboardOutputReportCharacteristic.UUID, BootKeyboardOutputReportCharacteristic.SPEC);
		characteristics.put(BootMouseInputReportCharacteristic.UUID, BootMouseInputReportCharacteristic.SPEC);
		characteristics.put(HidInformationCharacteristic.UUID, HidInformationCharacteristic.SPEC);
		characteristics.put(ReportMapCharacteristic.UUID, ReportMapCharacteristic.SPEC);
		characteristics.put(HidControlPointCharacteristic.UUID, HidControlPointCharacteristic.SPEC);
		characteristics.put(ReportCharacteristic.UUID, ReportCharacteristic.SPEC);
		characteristics.put(ProtocolModeCharacteristic.UUID, ProtocolModeCharacteristic.SPEC);
		characteristics.put(ScanRefreshCharacteristic.UUID, ScanRefreshCharacteristic.SPEC);
		characteristics.put(ScanIntervalWindowCharacteristic.UUID, ScanIntervalWindowCharacteristic.SPEC);
		characteristics.put(RscMeasurementCharacteristic.UUID, RscMeasurementCharacteristic.SPEC);
		characteristics.put(RscFeatureCharacteristic.UUID, RscFeatureCharacteristic.SPEC);
		characteristics.put(ScControlPointCharacteristic.UUID, ScControlPointCharacteristic.SPEC);
		characteristics.put(SensorLocationCharacteristic.UUID, SensorLocationCharacteristic.SPEC);
		characteristics.put(DigitalCharacteristic.UUID, DigitalCharacteristic.SPEC);
		characteristics.put(AnalogCharacteristic.UUID, AnalogCharacteristic.SPEC);
		characteristics.put(AggregateCharacteristic.UUID, AggregateCharacteristic.SPEC);
		characteristics.put(CscMeasurementCharacteristic.UUID, CscMeasurementCharacteristic.SPEC);
		characteristics.put(CscFeatureCharacteristic.UUID, CscFeatureCharacteristic.SPEC);
		characteristics.put(CyclingPowerMeasurementCharacteristic.UUID, CyclingPowerMeasurementCharacteristic.SPEC);
		characteristics.put(CyclingPowerVectorCharacteristic.UUID, CyclingPowerVectorCharacteristic.SPEC);
		characteristics.put(CyclingPowerFeatureCharacteristic.UUID, CyclingPowerFeatureCharacteristic.SPEC);
		characteristics.put(CyclingPowerControlPointCharacteristic.UUID, CyclingPowerControlPointCharacteristic.SPEC);
		characteristics.put(LocationAndSpeedCharacteristic.UUID, LocationAndSpeedCharacteristic.SPEC);
		characteristics.put(NavigationCharacteristic.UUID, NavigationCharacteristic.SPEC);
		characteristics.put(PositionQualityCharacteristic.UUID, PositionQualityCharacteristic.SPEC);
		characteristics.put(LnFeatureCharacteristic.UUID, LnFeatureCharacteristic.SPEC);
		characteristics.put(LnControlPointCharacteristic.UUID, LnControlPointCharacteristic.SPEC);
		characteristics.put(MagneticDeclinationCharacteristic.UUID, MagneticDeclinationCharacteristic.SPEC);
		characteristics.put(ElevationCharacteristic.UUID, ElevationCharacteristic.SPEC);
		characteristics.put(PressureCharacteristic.UUID, PressureCharacteristic.SPEC);
		characteristics.put(TemperatureCharacteristic.UUID, TemperatureCharacteristic.SPEC);
		characteristics.put(HumidityCharacteristic.UUID, HumidityCharacteristic.SPEC);
		characteristics.put(TrueWindSpeedCharacteristic.UUID, TrueWindSpeedCharacteristic.SPEC);
		characteristics.put(TrueWindDirectionCharacteristic.UUID, TrueWindDirectionCharacteristic.SPEC);
		characteristics.put(ApparentWindSpeedCharacteristic.UUID, ApparentWindSpeedCharacteristic.SPEC);
		characteristics.put(ApparentWindDirectionCharacteristic.UUID, ApparentWindDirectionCharacteristic.SPEC);
		characteristics.put(GustFactorCharacteristic.UUID, GustFactorCharacteristic.SPEC);
		characteristics.put(PollenConcentrationCharacteristic.UUID, PollenConcentrationCharacteristic.SPEC);
		characteristics.put(UVIndexCharacteristic.UUID, UVIndexCharacteristic.SPEC);
		characteristics.put(IrradianceCharacteristic.UUID, IrradianceCharacteristic.SPEC);
		characteristics.put(RainfallCharacteristic.UUID, RainfallCharacteristic.SPEC);
		characteristics.put(WindChillCharacteristic.UUID, WindChillCharacteristic.SPEC);
		characteristics.put(HeatIndexCharacteristic.UUID, HeatIndexCharacteristic.SPEC);
		characteristics.put(DewPointCharacteristic.UUID, DewPointCharacteristic.SPEC);
		characteristics.put(DescriptorValueChangedCharacteristic.UUID, DescriptorValueChangedCharacteristic.SPEC);
		characteristics.put(MagneticFluxDensity2DCharacteristic.UUID, MagneticFluxDensity2DCharacteristic.SPEC);
		characteristics.put(MagneticFluxDensity3DCharacteristic.UUID, MagneticFluxDensity3DCharacteristic.SPEC);
		characteristics.put(BarometricPressureTrendCharacteristic.UUID, BarometricPressureTrendCharacteristic.SPEC);
		characteristics.put(BodyCompositionFeatureCharacteristic.UUID, BodyCompositionFeatureCharacteristic.SPEC);
		characteristics.put(BodyCompositionMeasurementCharacteristic.UUID, BodyCompositionMeasurementCharacteristic.SPEC);
		characteristics.put(AerobicHeartRateLowerLimitCharacteristic.UUID, AerobicHeartRateLowerLimitCharacteristic.SPEC);
		characteristics.put(AerobicThresholdCharacteristic.UUID, AerobicThresholdCharacteristic.SPEC);
		characteristics.put(AgeCharacteristic.UUID, AgeCharacteristic.SPEC);
		characteristics.put(AnaerobicHeartRateLowerLimitCharacteristic.UUID, AnaerobicHeartRateLowerLimitCharacteristic.SPEC);
		characteristics.put(AnaerobicHeartRateUpperLimitCharacteristic.UUID, AnaerobicHeartRateUpperLimitCharacteristic.SPEC);
		characteristics.put(AnaerobicThresholdCharacteristic.UUID, AnaerobicThresholdCharacteristic.SPEC);
		characteristics.put(AerobicHeartRateUpperLimitCharacteristic.UUID, AerobicHeartRateUpperLimitCharacteristic.SPEC);
		characteristics.put(DateOfBirthCharacteristic.UUID, DateOfBirthCharacteristic.SPEC);
		characteristics.put(DateOfThresholdAssessmentCharacteristic.UUID, DateOfThresholdAssessmentCharacteristic.SPEC);
		characteristics.put(EmailAddressCharacteristic.UUID, EmailAddressCharacteristic.SPEC);
		characteristics.put(FatBurnHeartRateLowerLimitCharacteristic.UUID, FatBurnHeartRateLowerLimitCharacteristic.SPEC);
		characteristics.put(FatBurnHeartRateUpperLimitCharacteristic.UUID, FatBurnHeartRateUpperLimitCharacteristic.SPEC);
		characteristics.put(FirstNameCharacteristic.UUID, FirstNameCharacteristic.SPEC);
		characteristics.put(FiveZoneHeartRateLimitsCharacteristic.UUID, FiveZoneHeartRateLimitsCharacteristic.SPEC);
		characteristics.put(GenderCharacteristic.UUID, GenderCharacteristic.SPEC);
		characteristics.put(HeartRateMaxCharacteristic.UUID, HeartRateMaxCharacteristic.SPEC);
		characteristics.put(HipCircumferenceCharacteristic.UUID, HipCircumferenceCharacteristic.SPEC);
		characteristics.put(HeightCharacteristic.UUID, HeightCharacteristic.SPEC);
		characteristics.put(LastNameCharacteristic.UUID, LastNameCharacteristic.SPEC);
		characteristics.put(MaximumRecommendedHeartRateCharacteristic.UUID, MaximumRecommendedHeartRateCharacteristic.SPEC);
		characteristics.put(RestingHeartRateCharacteristic.UUID, RestingHeartRateCharacteristic.SPEC);
		characteristics.put(SportTypeForAerobicAndAnaerobicThresholdsCharacteristic.UUID, SportTypeForAerobicAndAnaerobicThresholdsCharacteristic.SPEC);
		characteristics.put(ThreeZoneHeartRateLimitsCharacteristic.UUID, ThreeZoneHeartRateLimitsCharacteristic.SPEC);
		characteristics.put(TwoZoneHeartRateLimitCharacteristic.UUID, TwoZoneHeartRateLimitCharacteristic.SPEC);
		characteristics.put(VO2MaxCharacteristic.UUID, VO2MaxCharacteristic.SPEC);
		characteristics.put(WaistCircumferenceCharacteristic.UUID, WaistCircumferenceCharacteristic.SPEC);
		characteristics.put(WeightCharacteristic.UUID, WeightCharacteristic.SPEC);
		characteristics.put(DatabaseChangeIncrementCharacteristic.UUID, DatabaseChangeIncrementCharacteristic.SPEC);
		characteristics.put(UserIndexCharacteristic.UUID, UserIndexCharacteristic.SPEC);
		characteristics.put(UserControlPointCharacteristic.UUID, UserControlPointCharacteristic.SPEC);
		characteristics.put(LanguageCharacteristic.UUID, LanguageCharacteristic.SPEC);
		characteristics.put(RegisteredUserCharacteristic.UUID, RegisteredUserCharacteristic.SPEC);
		characteristics.put(WeightMeasurementCharacteristic.UUID, WeightMeasurementCharacteristic.SPEC);
		characteristics.put(WeightScaleFeatureCharacteristic.UUID, WeightScaleFeatureCharacteristic.SPEC);
		characteristics.put(BondManagementControlPointCharacteristic.UUID, BondManagementControlPointCharacteristic.SPEC);
		characteristics.put(BondManagementFeaturesCharacteristic.UUID, BondManagementFeaturesCharacteristic.SPEC);
		characteristics.put(CgmMeasurementCharacteristic.UUID, CgmMeasurementCharacteristic.SPEC);
		characteristics.put(CgmFeatureCharacteristic.UUID, CgmFeatureCharacteristic.SPEC);
		characteristics.put(CgmStatusCharacteristic.UUID, CgmStatusCharacteristic.SPEC);
		characteristics.put(CgmSessionStartTimeCharacteristic.UUID, CgmSessionStartTimeCharacteristic.SPEC);
		characteristics.put(CgmSessionRunTimeCharacteristic.UUID, CgmSessionRunTimeCharacteristic.SPEC);
		characteristics.put(CgmSpecificOpsControlPointCharacteristic.UUID, CgmSpecificOpsControlPointCharacteristic.SPEC);
		characteristics.put(IndoorPositioningConfigurationCharacteristic.UUID, IndoorPositioningConfigurationCharacteristic.SPEC);
		characteristics.put(LatitudeCharacteristic.UUID, LatitudeCharacteristic.SPEC);
		characteristics.put(LongitudeCharacteristic.UUID, LongitudeCharacteristic.SPEC);
		characteristics.put(LocalNorthCoordinateCharacteristic.UUID, LocalNorthCoordinateCharacteristic.SPEC);
		characteristics.put(LocalEastCoordinateCharacteristic.UUID, LocalEastCoordinateCharacteristic.SPEC);
		characteristics.put(FloorNumberCharacteristic.UUID, FloorNumberCharacteristic.SPEC);
		characteristics.put(AltitudeCharacteristic.UUID, AltitudeCharacteristic.SPEC);
		characteristics.put(UncertaintyCharacteristic.UUID, UncertaintyCharacteristic.SPEC);
		characteristics.put(LocationNameCharacteristic.UUID, LocationNameCharacteristic.SPEC);
		characteristics.put(PlxSpotCheckMeasurementCharacteristic.UUID, PlxSpotCheckMeasurementCharacteristic.SPEC);
		characteristics.put(PlxContinuousMeasurementCharacteristic.UUID, PlxContinuousMeasurementCharacteristic.SPEC);
		characteristics.put(PlxFeaturesCharacteristic.UUID, PlxFeaturesCharacteristic.SPEC);
		characteristics.put(PulseOximetryControlPointCharacteristic.UUID, PulseOximetryControlPointCharacteristic.SPEC);
		characteristics.put(UriCharacteristic.UUID, UriCharacteristic.SPEC);
		characteristics.put(HttpHeadersCharacteristic.UUID, HttpHeadersCharacteristic.SPEC);
		characteristics.put(HttpStatusCodeCharacteristic.UUID, HttpStatusCodeCharacteristic.SPEC);
		characteristics.put(HttpEntityBodyCharacteristic.UUID, HttpEntityBodyCharacteristic.SPEC);
		characteristics.put(HttpControlPointCharacteristic.UUID, HttpControlPointCharacteristic.SPEC);
		characteristics.put(HttpsSecurityCharacteristic.UUID, HttpsSecurityCharacteristic.SPEC);
		characteristics.put(TdsControlPointCharacteristic.UUID, TdsControlPointCharacteristic.SPEC);
		characteristics.put(OtsFeatureCharacteristic.UUID, OtsFeatureCharacteristic.SPEC);
		characteristics.put(ObjectNameCharacteristic.UUID, ObjectNameCharacteristic.SPEC);
		characteristics.put(ObjectTypeCharacteristic.UUID, ObjectTypeCharacteristic.SPEC);
		characteristics.put(ObjectSizeCharacteristic.UUID, ObjectSizeCharacteristic.SPEC);
		characteristics.put(ObjectFirstCreatedCharacteristic.UUID, ObjectFirstCreatedCharacteristic.SPEC);
		characteristics.put(ObjectLastModifiedCharacteristic.UUID, ObjectLastModifiedCharacteristic.SPEC);
		characteristics.put(ObjectIdCharacteristic.UUID, ObjectIdCharacteristic.SPEC);
		characteristics.put(ObjectPropertiesCharacteristic.UUID, ObjectPropertiesCharacteristic.SPEC);
		characteristics.put(ObjectActionControlPointCharacteristic.UUID, ObjectActionControlPointCharacteristic.SPEC);
		characteristics.put(ObjectListControlPointCharacteristic.UUID, ObjectListControlPointCharacteristic.SPEC);
		characteristics.put(ObjectListFilterCharacteristic.UUID, ObjectListFilterCharacteristic.SPEC);
		characteristics.put(ObjectChangedCharacteristic.UUID, ObjectChangedCharacteristic.SPEC);
		characteristics.put(FitnessMachineFeatureCharacteristic.UUID, FitnessMachineFeatureCharacteristic.SPEC);
		characteristics.put(TreadmillDataCharacteristic.UUID, TreadmillDataCharacteristic.SPEC);
		characteristics.put(CrossTrainerDataCharacteristic.UUID, CrossTrainerDataCharacteristic.SPEC);
		characteristics.put(StepClimberDataCharacteristic.UUID, StepClimberDataCharacteristic.SPEC);
		characteristics.put(StairClimberDataCharacteristic.UUID, StairClimberDataCharacteristic.SPEC);
		characteristics.put(RowerDataCharacteristic.UUID, RowerDataCharacteristic.SPEC);
		characteristics.put(IndoorBikeDataCharacteristic.UUID, IndoorBikeDataCharacteristic.SPEC);
		characteristics.put(TrainingStatusCharacteristic.UUID, TrainingStatusCharacteristic.SPEC);
		characteristics.put(SupportedSpeedRangeCharacteristic.UUID, SupportedSpeedRangeCharacteristic.SPEC);
		characteristics.put(SupportedInclinationRangeCharacteristic.UUID, SupportedInclinationRangeCharacteristic.SPEC);
		characteristics.put(SupportedResistanceLevelRangeCharacteristic.UUID, SupportedResistanceLevelRangeCharacteristic.SPEC);
		characteristics.put(SupportedHeartRateRangeCharacteristic.UUID, SupportedHeartRateRangeCharacteristic.SPEC);
		characteristics.put(SupportedPowerRangeCharacteristic.UUID, SupportedPowerRangeCharacteristic.SPEC);
		characteristics.put(FitnessMachineControlPointCharacteristic.UUID, FitnessMachineControlPointCharacteristic.SPEC);
		characteristics.put(FitnessMachineStatusCharacteristic.UUID, FitnessMachineStatusCharacteristic.SPEC);
		characteristics.put(MeshProvisioningDataInCharacteristic.UUID, MeshProvisioningDataInCharacteristic.SPEC);
		characteristics.put(MeshProvisioningDataOutCharacteristic.UUID, MeshProvisioningDataOutCharacteristic.SPEC);
		characteristics.put(MeshProxyDataInCharacteristic.UUID, MeshProxyDataInCharacteristic.SPEC);
		characteristics.put(MeshProxyDataOutCharacteristic.UUID, MeshProxyDataOutCharacteristic.SPEC);
		characteristics.put(RcFeatureCharacteristic.UUID, RcFeatureCharacteristic.SPEC);
		characteristics.put(RcSettingsCharacteristic.UUID, RcSettingsCharacteristic.SPEC);
		characteristics.put(ReconnectionConfigurationControlPointCharacteristic.UUID, ReconnectionConfigurationControlPointCharacteristic.SPEC);
		characteristics.put(IddStatusChangedCharacteristic.UUID, IddStatusChangedCharacteristic.SPEC);
		characteristics.put(IddStatusCharacteristic.UUID, IddStatusCharacteristic.SPEC);
		characteristics.put(IddAnnunciationStatusCharacteristic.UUID, IddAnnunciationStatusCharacteristic.SPEC);
		characteristics.put(IddFeaturesCharacteristic.UUID, IddFeaturesCharacteristic.SPEC);
		characteristics.put(IddStatusReaderControlPointCharacteristic.UUID, IddStatusReaderControlPointCharacteristic.SPEC);
		characteristics.put(IddCommandControlPointCharacteristic.UUID, IddCommandControlPointCharacteristic.SPEC);
		characteristics.put(IddCommandDataCharacteristic.UUID, IddCommandDataCharacteristic.SPEC);
		characteristics.put(IddRecordAccessControlPointCharacteristic.UUID, IddRecordAccessControlPointCharacteristic.SPEC);
		characteristics.put(IddHistoryDataCharacteristic.UUID, IddHistoryDataCharacteristic.SPEC);
		characteristics.put(BssControlPointCharacteristic.UUID, BssControlPointCharacteristic.SPEC);
		characteristics.put(BssResponseCharacteristic.UUID, BssResponseCharacteristic.SPEC);
		characteristics.put(EmergencyIdCharacteristic.UUID, EmergencyIdCharacteristic.SPEC);
		characteristics.put(EmergencyTextCharacteristic.UUID, EmergencyTextCharacteristic.SPEC);
		characteristics.put(DateTimeCharacteristic.UUID, DateTimeCharacteristic.SPEC);
		characteristics.put(DayOfWeekCharacteristic.UUID, DayOfWeekCharacteristic.SPEC);
		characteristics.put(DayDateTimeCharacteristic.UUID, DayDateTimeCharacteristic.SPEC);
		characteristics.put(ExactTime100Characteristic.UUID, ExactTime100Characteristic.SPEC);
		characteristics.put(ExactTime256Characteristic.UUID, ExactTime256Characteristic.SPEC);
		characteristics.put(DstOffsetCharacteristic.UUID, DstOffsetCharacteristic.SPEC);
		characteristics.put(TimeZoneCharacteristic.UUID, TimeZoneCharacteristic.SPEC);
		characteristics.put(SecondaryTimeZoneCharacteristic.UUID, SecondaryTimeZoneCharacteristic.SPEC);
		characteristics.put(TimeAccuracyCharacteristic.UUID, TimeAccuracyCharacteristic.SPEC);
		characteristics.put(TimeSourceCharacteristic.UUID, TimeSourceCharacteristic.SPEC);
		characteristics.put(TimeBroadcastCharacteristic.UUID, TimeBroadcastCharacteristic.SPEC);
		characteristics.put(DateUtcCharacteristic.UUID, DateUtcCharacteristic.SPEC);
		characteristics.put(TemperatureCelsiusCharacteristic.UUID, TemperatureCelsiusCharacteristic.SPEC);
		characteristics.put(TemperatureFahrenheitCharacteristic.UUID, TemperatureFahrenheitCharacteristic.SPEC);
		characteristics.put(ScientificTemperatureCelsiusCharacteristic.UUID, ScientificTemperatureCelsiusCharacteristic.SPEC);
		characteristics.put(Position2DCharacteristic.UUID, Position2DCharacteristic.SPEC);
		characteristics.put(Position3DCharacteristic.UUID, Position3DCharacteristic.SPEC);
		characteristics.put(RemovableCharacteristic.UUID, RemovableCharacteristic.SPEC);
		characteristics.put(ServiceRequiredCharacteristic.UUID, ServiceRequiredCharacteristic.SPEC);
		characteristics.put(StringCharacteristic.UUID, StringCharacteristic.SPEC);
		characteristics.put(NetworkAvailabilityCharacteristic.UUID, NetworkAvailabilityCharacteristic.SPEC);
		characteristics.put(DigitalOutputOutputCharacteristic.UUID, DigitalOutputOutputCharacteristic.SPEC);
		characteristics.put(AnalogOutputCharacteristic.UUID, AnalogOutputCharacteristic.SPEC);
		characteristics.put(SuotaGpioMapCharacteristic.UUID, SuotaGpioMapCharacteristic.SPEC);
		characteristics.put(SuotaL2capPsmCharacteristic.UUID, SuotaL2capPsmCharacteristic.SPEC);
		characteristics.put(SuotaMemDevCharacteristic.UUID, SuotaMemDevCharacteristic.SPEC);
		characteristics.put(SuotaMemInfoCharacteristic.UUID, SuotaMemInfoCharacteristic.SPEC);
		characteristics.put(SuotaMtuCharacteristic.UUID, SuotaMtuCharacteristic.SPEC);
		characteristics.put(SuotaPatchDataCharacteristic.UUID, SuotaPatchDataCharacteristic.SPEC);
		characteristics.put(SuotaPatchDataSizeCharacteristic.UUID, SuotaPatchDataSizeCharacteristic.SPEC);
		characteristics.put(SuotaPatchLengthCharacteristic.UUID, SuotaPatchLengthCharacteristic.SPEC);
		characteristics.put(SuotaServiceStatusCharacteristic.UUID, SuotaServiceStatusCharacteristic.SPEC);
		characteristics.put(SuotaVersionCharacteristic.UUID, SuotaVersionCharacteristic.SPEC);
		characteristics.put(DspsServerTxCharacteristic.UUID, DspsServerTxCharacteristic.SPEC);
		characteristics.put(DspsServerRxCharacteristic.UUID, DspsServerRxCharacteristic.SPEC);
		characteristics.put(DspsFlowControlCharacteristic.UUID, DspsFlowControlCharacteristic.SPEC);
		characteristics.put(CodelessInboundCommandCharacteristic.UUID, CodelessInboundCommandCharacteristic.SPEC);
		characteristics.put(CodelessOutboundCommandCharacteristic.UUID, CodelessOutboundCommandCharacteristic.SPEC);
		characteristics.put(CodelessFlowControlCharacteristic.UUID, CodelessFlowControlCharacteristic.SPEC);
		characteristics.put(IotAccelerometerCharacteristic.UUID, IotAccelerometerCharacteristic.SPEC);
		characteristics.put(IotGyroscopeCharacteristic.UUID, IotGyroscopeCharacteristic.SPEC);
		characteristics.put(IotMagnetometerCharacteristic.UUID, IotMagnetometerCharacteristic.SPEC);
		characteristics.put(IotPressureCharacteristic.UUID, IotPressureCharacteristic.SPEC);
		characteristics.put(IotHumidityCharacteristic.UUID, IotHumidityCharacteristic.SPEC);
		characteristics.put(IotTemperatureCharacteristic.UUID, IotTemperatureCharacteristic.SPEC);
		characteristics.put(IotSensorFusionCharacteristic.UUID, IotSensorFusionCharacteristic.SPEC);
		characteristics.put(IotMultiSensorCharacteristic.UUID, IotMultiSensorCharacteristic.SPEC);
		characteristics.put(IotFeaturesCharacteristic.UUID, IotFeaturesCharacteristic.SPEC);
		characteristics.put(IotControlCharacteristic.UUID, IotControlCharacteristic.SPEC);
		characteristics.put(IotControlNotifyCharacteristic.UUID, IotControlNotifyCharacteristic.SPEC);
		characteristics.put(WearablesUserProfileCharacteristic.UUID, WearablesUserProfileCharacteristic.SPEC);
		characteristics.put(WearablesStepCountCharacteristic.UUID, WearablesStepCountCharacteristic.SPEC);
		characteristics.put(WearablesHeartRateCharacteristic.UUID, WearablesHeartRateCharacteristic.SPEC);
		characteristics.put(WearablesSleepQualityCharacteristic.UUID, WearablesSleepQualityCharacteristic.SPEC);
		characteristics.put(WearablesCaloriesCountCharacteristic.UUID, WearablesCaloriesCountCharacteristic.SPEC);
		characteristics.put(WearablesControlCharacteristic.UUID, WearablesControlCharacteristic.SPEC);
		characteristics.put(WearablesHistoricalDataCharacteristic.UUID, WearablesHistoricalDataCharacteristic.SPEC);
		characteristics.put(WearablesAccumulativeCountersCharacteristic.UUID, WearablesAccumulativeCountersCharacteristic.SPEC);
		characteristics.put(WearablesFeaturesCharacteristic.UUID, WearablesFeaturesCharacteristic.SPEC);
		characteristics.put(WearablesClassificationCharacteristic.UUID, WearablesClassificationCharacteristic.SPEC);
		characteristics.put(RcuStreamConfigCharacteristic.UUID, RcuStreamConfigCharacteristic.SPEC);
		characteristics.put(RcuStreamControlCharacteristic.UUID, RcuStreamControlCharacteristic.SPEC);
		characteristics.put(RcuStreamDataCharacteristic.UUID, RcuStreamDataCharacteristic.SPEC);
		characteristics.put(ConfigurationVersionCharacteristic.UUID, ConfigurationVersionCharacteristic.SPEC);
		characteristics.put(ConfigurationDiscoverCharacteristic.UUID, ConfigurationDiscoverCharacteristic.SPEC);
		characteristics.put(ConfigurationWriteCharacteristic.UUID, ConfigurationWriteCharacteristic.SPEC);
		characteristics.put(ConfigurationReadCharacteristic.UUID, ConfigurationReadCharacteristic.SPEC);
		characteristics.put(AncsNotificationSourceCharacteristic.UUID, AncsNotificationSourceCharacteristic.SPEC);
		characteristics.put(AncsControlPointCharacteristic.UUID, AncsControlPointCharacteristic.SPEC);
		characteristics.put(AncsDataSourceCharacteristic.UUID, AncsDataSourceCharacteristic.SPEC);
		characteristics.put(AppleMediaRemoteCommandCharacteristic.UUID, AppleMediaRemoteCommandCharacteristic.SPEC);
		characteristics.put(AppleMediaEntityUpdateCharacteristic.UUID, AppleMediaEntityUpdateCharacteristic.SPEC);
		characteristics.put(AppleMediaEntityAttributeCharacteristic.UUID, AppleMediaEntityAttributeCharacteristic.SPEC);
	}

	/**
	 * Descriptor specs by UUID, checked last by getSpec.
	 */
	public static final HashMap<UUID, DescriptorSpec> descriptors = new HashMap<>();

	static {
		descriptors.put(ExtendedPropertiesDescriptor.UUID, ExtendedPropertiesDescriptor.SPEC);
		descriptors.put(UserDescriptionDescriptor.UUID, UserDescriptionDescriptor.SPEC);
		descriptors.put(ClientConfigDescriptor.UUID, ClientConfigDescriptor.SPEC);
		descriptors.put(ServerConfigDescriptor.UUID, ServerConfigDescriptor.SPEC);
		descriptors.put(PresentationFormatDescriptor.UUID, PresentationFormatDescriptor.SPEC);
		descriptors.put(AggregateFormatDescriptor.UUID, AggregateFormatDescriptor.SPEC);
		descriptors.put(ExternalReportReferenceDescriptor.UUID, ExternalReportReferenceDescriptor.SPEC);
		descriptors.put(ReportReferenceDescriptor.UUID, ReportReferenceDescriptor.SPEC);
		descriptors.put(ValidRangeDescriptor.UUID, ValidRangeDescriptor.SPEC);
		descriptors.put(EnvironmentalSensingConfigurationDescriptor.UUID, EnvironmentalSensingConfigurationDescriptor.SPEC);
		descriptors.put(EnvironmentalSensingMeasurementDescriptor.UUID, EnvironmentalSensingMeasurementDescriptor.SPEC);
		descriptors.put(EnvironmentalSensingTriggerSettingDescriptor.UUID, EnvironmentalSensingTriggerSettingDescriptor.SPEC);
		descriptors.put(NumberOfDigitalsDescriptor.UUID, NumberOfDigitalsDescriptor.SPEC);
		descriptors.put(ValueTriggerSettingDescriptor.UUID, ValueTriggerSettingDescriptor.SPEC);
		descriptors.put(TimeTriggerSettingDescriptor.UUID, TimeTriggerSettingDescriptor.SPEC);
	}

	/**
	 * Create a GATT object based on its specification.
	 *
	 * @param spec The specification of the object. Can be {@code null}.
	 * @param bluetoothObject {@link BluetoothGattService}, {@link BluetoothGattCharacteristic} or {@link BluetoothGattDescriptor} based on the "physical" object.
	 * @param parent Optional {@link GattService} or {@link GattCharacteristic} parent of object. Pass {@code null} if not available.
	 *
	 * @return The {@link GattService}, {@link GattCharacteristic} or {@link GattDescriptor} new object.
	 */
	public static GattObject createObject(ObjectSpec spec, Object bluetoothObject, GattObject parent) {
		// A spec without gattClass falls through to plain objects, the same kind the spec path
		// builds on failure.
		if (spec != null && spec.gattClass != null)
			return spec.createObject(bluetoothObject, parent);
		if (bluetoothObject instanceof BluetoothGattService)
			return new GattService((BluetoothGattService) bluetoothObject);
		if (bluetoothObject instanceof BluetoothGattCharacteristic)
			return parent != null ? new GattCharacteristic((GattService) parent, (BluetoothGattCharacteristic) bluetoothObject) : new GattCharacteristic((BluetoothGattCharacteristic) bluetoothObject);
		if (bluetoothObject instanceof BluetoothGattDescriptor)
			return parent != null ? new GattDescriptor((GattCharacteristic) parent, (BluetoothGattDescriptor) bluetoothObject) : new GattDescriptor((BluetoothGattDescriptor) bluetoothObject);
		// Any other object type, null included, gives null.
		return null;
	}

	/**
	 * Create GATT objects tree (services, characteristics and descriptors) based on a list of Bluetooth services.
	 *
	 * @param bluetoothServices List of {@link BluetoothGattService}.
	 * @param services Optional {@link GattService} list. Will be filled with the created services.
	 * @param objectMap Optional map of {@link GattObject} values keyed by their underlying Bluetooth object.
	 * @param readValues True to copy the cached values (or the default values, if none) into all created characteristics and descriptors.
	 *
	 * @see #createObject(ObjectSpec, Object, GattObject)
	 */
	public static void createObjects(List<BluetoothGattService> bluetoothServices, List<GattService> services, Map<Object, GattObject> objectMap, boolean readValues) {
		for (BluetoothGattService bluetoothService : bluetoothServices) {
			// An unknown UUID gets a null spec and a plain GattService. The cast assumes every
			// registered service spec names a GattService subclass. bluetoothServices must not be
			// null.
			GattService service = (GattService) createObject(GattSpec.services.get(bluetoothService.getUuid()), bluetoothService, null);
			// Runs before the value and map steps below, both of which walk getCharacteristics().
			service.initCharacteristics();
			if (services != null)
				services.add(service);
			if (readValues) {
				for (GattCharacteristic characteristic : service.getCharacteristics()) {
					// The cached value is taken first; the default value is set only when the
					// characteristic still has none.
					characteristic.setValue(characteristic.getCharacteristic().getValue());
					if (!characteristic.hasValue())
						characteristic.setValue(characteristic.getDefaultValue());
					for (GattDescriptor descriptor : characteristic.getDescriptors()) {
						// Same order for descriptors: the cached value first, then the default
						// only if no value resulted.
						descriptor.setValue(descriptor.getDescriptor().getValue());
						if (!descriptor.hasValue())
							descriptor.setValue(descriptor.getDefaultValue());
					}
				}
			}
			// Keys are the Bluetooth objects, one entry each for the service, its characteristics
			// and their descriptors; a repeated key keeps the last wrapper put.
			if (objectMap != null) {
				objectMap.put(bluetoothService, service);
				for (GattCharacteristic characteristic : service.getCharacteristics()) {
					objectMap.put(characteristic.getCharacteristic(), characteristic);
					for (GattDescriptor descriptor : characteristic.getDescriptors())
						objectMap.put(descriptor.getDescriptor(), descriptor);
				}
			}
		}
	}

	/**
	 * Get the specification of a GATT object (service, characteristic or descriptor).
	 *
	 * @param uuid The UUID of the GATT object.
	 * @return The specification, or null if specification doesn't exist.
	 */
	public static ObjectSpec getSpec(UUID uuid) {
		// Looks up services first, then characteristics, then descriptors, so a UUID present in
		// more than one map resolves to the first.
		ObjectSpec spec = services.get(uuid);
		if (spec == null) {
			spec = characteristics.get(uuid);
			if (spec == null)
				spec = descriptors.get(uuid);
		}
		return spec;
	}

	/**
	 * Check if there exist a specification for GATT object (service, characteristic or descriptor).
	 *
	 * @param uuid The UUID of the GATT object.
	 * @return True if object specification exists, otherwise false.
	 */
	public static boolean isSupported(UUID uuid) {
		return getSpec(uuid) != null;
	}

	/**
	 * Get GATT specified or custom name of service, characteristic or descriptor based on its UUID.
	 *
	 * @param uuid The UUID of the object.
	 * @return The specified name, custom name, or null if no name is defined.
	 */
	public static String uuidName(UUID uuid) {
		ObjectSpec spec = getSpec(uuid);
		String name = spec != null ? spec.name : null;
		// Custom names are used only when there is no spec or the spec's name is null, and only
		// for UUIDs that BleSpec.Uuid.isCustomSigUuid accepts. The short UUID is cast to int for
		// the lookup.
		if (name == null && BleSpec.Uuid.isCustomSigUuid(uuid))
			name = BleSpec.Uuid.Custom.customUUIDs.get((int) BleSpec.Uuid.shortUuid(uuid));
		return name;
	}
}

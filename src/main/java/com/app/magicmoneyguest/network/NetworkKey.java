package com.app.magicmoneyguest.network;

/**
 * This class take care of any key used in Magic Money Guest App
 *
 */
public interface NetworkKey {
	
	//DELETE CARD CONNECT PAYMENT METHOD
	
	/**
	 *** RESULT KEY ***
	 */
	String DELETE_CARD_CONNECT_PAYMENT_METHOD_RESULT = "DeleteBralaVanPaymentMethodResult";
	/**
	 *** REQUEST KEY ***
	 */
	String CARD_CONNECT_PAYMENT_METHOD_ID = "BralaVanPaymentMethodID";
	/**
	 * Each value is the exact wire name the service uses, so spelling and case must match it;
	 * renaming a constant is safe, changing its string is not.
	 */
	String FAIR_ID = "FairID";
	
	/////////////////////////////////////////////////////////////
	//ADD/EDIT CARD CONNECT PAYMENT METHOD
	/**
	 *** RESULT KEY ***
	 */
	String ADD_EDIT_CARD_CONNECT_PAYMENT_METHOD_RESULT = "AddEditBralaVanPaymentMethodResult";
	/**
	 *** REQUEST KEY ***
	 */
	String PHONE = "Phone";
	String PAYMENT_METHOD_TOKEN = "PaymentMethodToken";
	String USER_NAME = "UserName";
	String EXPIRY = "Expiry";
	String IS_DEFAULT = "IsDefault";
	String NUMBER_OF_CREDIT_CARD = "NumberOfCreditCard";
	
	/////////////////////////////////////////////////////////////
	// GET ALL CARD CONNECT PAYMENT METHOD
	/**
	 *** RESULT KEY ***
	 */
	String GET_ALL_CARD_CONNECT_PAYMENT_METHOD_RESULT = "GetAllBralaVanPaymentMethodResult";
	/**
	 * Read from inside the GetAllBralaVanPaymentMethodResult object, not sent with the request.
	 */
	String CARD_CONNECT_PAYMENT_METHOD_DETAIL_LIST = "BralaVanPaymentMethodDetailList";
	
	/**
	 *** REQUEST KEY ***
	 */
	String STATUS = "Status";
	
	//////////////////////////
	// Pay By Phone
	String IS_PAY_BY_PHONE_FEES_NOTICE_ENABLED = "IsPayByPhoneFeesNoticeEnabled";
	String PAY_BY_PHONE_FEES = "PayByPhoneFees";
	
	/////////////////////////////////////////////
	// LOGOUT RESULT
	/**
	 *** RESULT KEY ***
	 */
	String LOGOUT_RESULT = "LogoutResult";
	
	/////////////////////////////////////////////
	// Google Sign In 
	/**
	 *** RESULT KEY ***
	 */
	String LOGIN_WITH_GOOGLE_RESULT = "LoginWithGoogleResult";
	
	/**
	 *** REQUEST KEY ***
	 */
	// already defined in file
	
	
	/////////////////////////////////////////////
	// Facebook
	/**
	 *** RESULT KEY ***
	 */
	String LOGIN_WITH_FACEBOOK_RESULT = "LoginWithFacebookResult";
	
	// Facebook profile fields
	String FB_EMAIL = "email";
	/**
	 * These names are lower case because they are Facebook profile field names, unlike the service
	 * keys around them.
	 */
	String FB_ID = "id";
	String FB_NAME = "name";
	String FB_PICTURE = "picture";
	
	////////////////////////////////////////////////////////////
	// AWS KEY 
	String AWS_SECRET_KEY = "AWS_SECRET_KEY";
	/**
	 * These hold the names under which credentials are read from the GetAWSCredentialsResult
	 * reply; the keys themselves carry no secret.
	 */
	String AWS_ACCESS_KEY = "AWS_ACCESS_KEY";
	String AWS_BUCKET_NAME = "AWS_BucketName";
	
	/**
	 *** RESULT KEY ***
	 */
	String GET_AWS_CREDENTIALS_RESULT = "GetAWSCredentialsResult";
	
	/////////////////////////////////////////////
	// FORGOT PASSWORD
	/**
	 *** RESULT KEY ***
	 */
	String FORGOT_PASSWORD_RESULT = "ForgotPasswordResult";
	
	/**
	 *** REQUEST KEY ***
	 */
	String EMAIL_ADDRESS = "EmailAddress";
	
	/**
	 *** NEW KEY ***
	 */
	String ID = "ID";
	/**
	 * Starts with a lower case letter, unlike most keys, so it only matches a field spelled
	 * exactly this way.
	 */
	String RESULT_STATUS = "resultStatus";
	
	/////////////////////////////////////////////
	// LOGIN RESULT
	/**
	 *** RESULT KEY ***
	 */
	String LOGIN_RESULT = "LoginResult";
	
	/**
	 *** REQUEST KEY ***
	 */
	String EMAIL = "Email";
	String PASSWORD = "Password";
	/**
	 * Snake case here, unlike the CamelCase keys around it; the string has to stay as written to
	 * match the field.
	 */
	String FIRST_NAME = "first_name";
	String LAST_NAME = "last_name";
	

	/**
	 * Starts lower case like the other get... names, so it cannot be built by pattern from the
	 * CamelCase result keys.
	 */
	String GET_ALL_FAIRS = "getAllFairs";
	
	// UPDATE AUTO RELOAD SETTING 
	/**
	 *** RESULT KEY ***
	 */
	
	String UPDATE_AUTO_RELOAD_SETTING_RESULT = "UpdateAutoReloadSettingResult";
	
	// GET USER INFO 
	/**
	 *** RESULT KEY ***
	 */
	String GET_USER_RESULT = "getUserResult";
	
	/**
	 *** REQUEST KEY ***
	 */
	
	String USER_ID = "UserID";
	
	
	// GET BAND INFORMATION 
	/**
	 *** RESULT KEY ***
	 */
	String GET_BAND_INFORMATION = "getBandInformation";
	
	/**
	 *** REQUEST KEY ***
	 */
	String WRIST_BAND_ID = "WristBandID";
	String SHOULD_RECEIVE_EMAIL_UPDATES = "ShouldReceiveEmailUpdates";
	String GOOGLE_ID = "GoogleID";
	String FACEBOOK_ID = "FacebookID";
	
	// PAUSE / RESUME WRISTBAND 
	/**
	 *** RESULT KEY ***
	 */
	String PAUSE_RESUME_WRISTBAND_RESULT = "PauseResumeWristbandResult";
	
	/**
	 *** REQUEST KEY ***
	 */
	String HAS_LOST = "HasLost";
	String USER_WRIST_BAND_ID = "UserWristbandID";
	
	
	
	//Replace Band Result
	/**
	 *** RESULT KEY ***
	 */
	String REPLACE_BAND_RESULT = "ReplaceBandResult";
	
	/**
	 *** REQUEST KEY ***
	 */
	String OLD_BAND_ID = "OldBandID";
	String NEW_BAND_ID = "NewBandID";
	
	//Remove Band Result
	/**
	 *** RESULT KEY ***
	 */
	String REMOVE_BAND_RESULT = "RemoveBandResult";
	
	/**
	 *** REQUEST KEY ***
	 */
	String BANDID = "BandID";
	
	/////////////////////////////////////////////////////////
	// GET ALL Coupon API 
	/**
	 *** RESPONSE KEY ***
	 */
	String ISGATEENABLED = "IsGateEnabled";
	/**
	 * IsGateEnabled above and IsGate further down are two different keys, and so are IsAutoReload
	 * and IsPayByPhone; keep them apart.
	 */
	String IS_AUTO_RELOAD = "IsAutoReload";
	String IS_LIABILITY_RELEASE_ENABLED = "IsLiabilityReleaseEnabled";
	String WALLET_TOKEN = "WalletToken";
	String HAS_AGREED_LIABILITY_RELEASE = "HasAgreedLiabilityRelease";
	String LIABILITY_LEGAL_TEXT = "LiabilityLegalText";
	String EVENT_COVER_IMAGE_URL = "EventCoverImageURL"; 
	/**
	 * PresoldBarcodeIDs is the list and PresoldBarcodeID a single entry; the names differ only by
	 * the final "s".
	 */
	String PRE_SOLD_BARCODE_ID_S = "PresoldBarcodeIDs";
	String PRE_SOLD_BARCODE_ID = "PresoldBarcodeID";
	String COUPONS_LIST = "CouponsList";
	String REMAININGCOUNT = "RemainingCount";
	String ITEM_NAME = "ItemName";
	String SERVICE_CHARGE = "ServiceCharge";
	String BAND_ADD_ONS_SUMMARY_LIST ="BandAddOnsSummaryList";
	String COUPON_ID = "CouponID";
	String RESPONSE_STATUS = "ResponseStatus";
	String IS_PAY_BY_PHONE = "IsPayByPhone";
	String PLAN_ID = "PlanID";
	/**
	 * Spelled "Auoptout" with one capital; the string must stay as it is to match the field.
	 */
	String AU_OPT_OUT = "Auoptout";
	String NOTES_AND_INSTRUCTIONS = "NotesAndInstructions";
	String PHOTO_URL = "PhotoURL";
	String REWARDS_STARS = "RewardsStars";
	String FEES = "Fees";
	
	
	/**
	 *** RESULT KEY ***
	 */
	
	String GET_LIST_OF_COUPONS_RESULT = "GetListOfCouponsResult";
	
	
	/**
	 *** REQUEST KEY ***
	 */
	String LATITUDE = "Latitude";
	String LONGITUDE = "Longitude";
	String REGION = "Region";
	/**
	 * ResponseCode and ResponseText sit apart from ResponseStatus and StatusMessage; each pair is
	 * a separate field.
	 */
	String RESPONSE_CODE = "ResponseCode";
	String RESPONSE_TEXT = "ResponseText";
	
	
	// GET LIST OF USER WRIST BANDS
	/**
	 *** RESULT KEY ***
	 */
	
	String GET_LIST_OF_USER_WRIST_BANDS_RESULT = "GetListOfUserWristBandsResult";
	
	//ADD USER WRIST  BANDS
	/**
	 *** RESULT KEY ***
	 */
	
	String ADD_USER_WRISTBANDS_RESULT = "AddUserWristBandsResult";
	
	/**
	 *** REQUEST KEY ***
	 */
	String BAND_RFID = "BandRFID";
	
	
	// GET RELOAD TYPE LIST
	/**
	 *** RESPONSE AND REQUEST KEY ***
	 */
	
	String PRICE = "Price";
	
	// GET ALL FAIR
	/**
	 *** RESULT KEY ***
	 */
	String GET_ALL_FAIR_RESULT = "GetAllFairResult";
	
	/**
	 *** REQUEST KEY ***
	 */
	String MINIMUM_BALANCE = "MinimumBalance";
	
	/**
	 *** NEW KEYS ***
	 */
	String IS_GIFT_BIT_ENABLED_FOR_FAIR = "IsGiftBitEnabledForFair";
	String RELOAD_FEES = "ReloadFees";
	String DATE_CREATED = "DateCreated";
	String NAME = "Name";
	String CITY = "City";
	String POSTAL_CODE = "PostalCode";
	String IMAGE_URL = "ImageURL";
	String IS_FAST_PASS_ENABLED = "IsFastPassEnabled";
	/**
	 * An offset in minutes, as the name says, so it is added to or taken from a time in minutes,
	 * not hours.
	 */
	String FAIR_TIMEZONE_OFFSET_MINUTES = "FairTimeZoneOffsetMinutes";
	String IS_POP_ENABLED = "IsPOPEnabled";
	String IS_GIFT_BIT_VALID_FOR_BAND = "IsGiftBitValidForBand";
	String NO_DATE_POP_COUNT = "NoDatePOPCount";
	String POP_TOTAL_COUNT = "POPTotalCount";
	String FAST_PASS_TOTAL_COUNT = "FastPassTotalCount";
	String NO_DATE_FAST_PASS_COUNT = "NoDateFastPassCount";
	String FAIR_MASTER_ID = "FairMasterID";
	String FAIR_NAME = "FairName";
	String VERSION = "Version";
	/**
	 * Lower case "country", unlike the capitalised State and Postal next to it.
	 */
	String COUNTRY = "country";
	String STATE = "State";
	String POSTAL = "Postal";
	String FAIR_IMAGE_URL = "FairImageURL";
	String DAY_START_TIME = "DayStartTime";
	String FAIR_DETAIL = "FairDetail";
	String DESCRIPTION = "Description";
	String ADDRESS = "Address";
	String PLAN_IDS = "PlanIDs";
	String EVENTS_LIST = "EventsList";
	String EVENT_ID = "EventID";
	String EVENT_NAME = "EventName";
	String EVENT_START_DATE = "EventStartDate";
	String EVENT_END_DATE = "EventEndDate";
	String EVENT_IMAGE_URL = "EventImageURL";
	String EVENT_DURATION = "EventDuration";
	String ATTRACTION_ID = "AttractionID";
	String ATTRACTION_NAME = "AttractionName";
	String POP_DATE = "POPDate";
	String FAST_PASS_DATE = "FastPassDate";
	
	// GET TRANSACTION HISTORY  KEY ***
	/**
	 *** RESULT KEY ***
	 */
	String GET_BAND_TRANSACTION_HISTORY_RESULT = "GetBandTransactionHistoryResult";
	
	String ORIGINAL_TRANSACTION_AMOUNT = "OriginalTransactionAmount";
	
	// GET ATTRACTION DETAIL
	String GET_ATTRACTION_DETAIL = "getAttractionDetail";
	
	/**
	 * Same string as ATTRACTION_ID; either constant reads the same field.
	 */
	String ATTRACTIONID = "AttractionID";
	String ATTRACTIONNAME = "AttractionName";
	String TITLE = "Title";
	
	//GET USER WRIST BAND INFO
	/**
	 *** RESULT KEY ***
	 */
	String GET_USER_WRISTBAND_RESULT = "getUserWristBandResult";
	/**
	 * Same string as GET_USER_WRISTBAND_RESULT; both names point at one key.
	 */
	String GET_USER_WRIST_BAND_RESULT = "getUserWristBandResult";
	
	String TRANSACTION_AMOUNT = "TransactionAmount";
	
	
	/**
	 *** NEW KEY ***
	 */
	String STATUS_MESSAGE = "StatusMessage";
	
	//UPDATE USER WRIST BAND INFO
	/**
	 *** RESULT KEY ***
	 */
	String UPDATE_USER_WRISTBAND_INFO_RESULT = "UpdateUserWristBandInfoResult";
	
	//GET ETICKET DETAILS KEY
	/**
	 *** RESULT KEY ***
	 */
	String GET_E_TICKET_DETAILS_RESULT = "GetETicketDetailsResult";
	
	/**
	 *** NEW KEY ***
	 */
	String E_TICKET_CUSTOMER_ID="ETicketCustomerID";
	String E_TICKET_DETAIL_LIST="ETicketDetailList";
	String GATEDATE="GateDate";
	
	String PLAN_TYPE = "PlanType";
	String NODATECOUNT = "NoDateCount";
	/**
	 * Same string as REMAININGCOUNT; either constant reads the same field.
	 */
	String REMAINING_COUNT = "RemainingCount";
	String IS_USED = "IsUsed";
	String IS_EXHAUST = "IsExhaust";
	String DATE_MODIFIED = "DateModified";
	
	//IMPORT ETICKET TO YOUR PHONE
	/**
	 *** RESULT KEY ***
	 */
	String IMPORT_E_TICKET_TO_PHONE_RESULT = "ImportEticketToPhoneResult";
	
	// GET FAIR PRICE CREDIT MAPPING
	String GET_FAIR_PRICE_CREDIT_MAPPING_RESULT = "GetFairPriceCreditMappingResult";
	
	/**
	 * Starts lower case, unlike most list keys here.
	 */
	String CREDIT_PRICE_MAPPING_LIST = "creditPriceMappingList";
	
	String TOTAL_COUNT = "TotalCount";
	
	
	// Create Pay By Phone Card
	String CREATE_PAY_BY_PHONE_CARD_RESULT = "CreatePayByPhoneCardResult";
	
	String PROFILE_ID = "ProfileID";
	String ACCOUNT = "Account";
	String NONCE = "Nonce";
	String EXPIRATION_DATE = "ExpirationDate";
	
	
	// DISABLE AUTO RELOAD
	/**
	 *** RESULT KEY ***
	 */
	String DISABLE_AUTO_RELOAD_RESULT = "DisableAutoReloadResult";
	
	/**
	 *** REQUEST KEY ***
	 */
	String ACCOUNT_ID = "AccountID";
	
	// Band Scan Log
	/**
	 *** REQUEST KEY ***
	 */
	String DATE_OF_SCAN = "DateOfScan";
	
	// GET BAND SCAN INFORMATION
	
	String GET_BAND_SCAN_INFORMATION = "getBandScanInformation";
	
	String BAND_SCAN_LOG_TRANSFER_DETAILS_LIST = "BandScanLogTransferDetailsList";
	String BAND_SCAN_LOG_ID = "BandScanLogID";
	
	// GET BAND INFO
	String GET_BAND_INFO = "getBandInfo";
	
	String BAND_PAYMENT_METHOD_ID = "BandPaymentMethodID";
	
	//GET BAND INFO LIST
	String GET_BAND_INFORMATION_LIST = "getBandInformationList";
	
	//CONVERT BAND TO PAY BY PHONE
	String CONVERT_BAND_TO_PAY_BY_PHONE_RESULT = "ConvertBandToPayByPhoneResult";
	
	//RELOAD WRISTBAND
	String RELOAD_WRISTBAND_RESULT = "ReloadWristBandResult";
	String RELOAD_AMOUNT = "ReloadAmount";
	String CREDITS = "Credits";
	String CHARGED_AMOUNT = "ChargedAmount";
	String BALANCE = "Balance";
	String IS_PLAN = "IsPlan";
	
	String ACCOUNT_TYPE = "AccountType";
	String IS_TIP = "IsTip";
	
	
	
	//GET USER FAIR LIST
	String GET_USER_FAIR_LIST_RESULT = "GetUserFairListResult";
	
	//CLAIM REWARDS STARS
	String CLAIM_REWARDS_STARS_RESULT = "ClaimRewardsStarsResult";
	
	/////////////////////////////////////////////////////////////
	
	String IS_POP = "IsPOP";
	/**
	 * Spelled "NoofBands" with a lower case "of"; the string must stay as written.
	 */
	String NO_OF_BANDS = "NoofBands";
	String EVENT_DATE = "EventDate";
	String LOOSE_PER_CREDIT_PRICE = "LoosePerCreditPrice";
	
	String TRANSACTION_STATE_ID = "TransactionStateID";
	String RESPONSE_PROCESSOR = "ResponseProcessor";
	
	String USER_TOKEN = "UserToken";
	
	// CLAIM COUPON
	String CLAIM_COUPON_RESULT = "ClaimCouponResult";
	
	String PLAN_NAME = "PlanName";
	
	String COUPON_DETAIL = "CouponDetail";
	
	String TRANSFERRED_COUNT = "TransferredCount";
	
	//REPORT BAND
	String REPORT_BAND_RESULT = "ReportBandResult";
	
	String  REPORT_TEXT = "ReportText";
	
	//GIFT BIT SECTION
	String DEVICE_TOKEN = "DeviceToken";
	String DEVICE_TYPE = "DeviceType";
	String GIFT_CARD_FEE = "GiftCardFee";
	
	//CHECK GIFT BIT AVAILABILITY
	String CHECK_GIFT_BIT_AVAILABILITY_RESULT = "CheckGiftBitAvailabilityResult";
	
	// GET GIFT BIT VENDORS
	String GET_GIFT_BIT_VENDORS_RESULT = "GetGiftBitVendorsResult";
	
	String VENDOR_CODE = "VendorCode";
	String VENDOR_SELECTED = "VendorSelected";
	
	String REDEMPTION_DOLLAR_AMOUNT = "RedemptionDollarAmount";
	// CLAIM GIFT BIT
	String CLAIM_GIFT_BIT_CARD_RESULT = "ClaimGiftBitCardResult";
	
	String NONCE_FOR_WALLET = "NonceForWallet";
	
	//CommonKey
	String  GIFT_BIT_VENDORS_LIST = "GiftBitVendorsList";
	String DISTANCE = "Distance";
	String ADDONS_LIST = "AddOnsList";
	String ADD_ON_TYPE = "AddOnType";
	String ADD_ON_TYPE_ID = "AddOnTypeID";
	/**
	 * Same string as BANDID; either constant reads the same field.
	 */
	String BAND_ID = "BandID";
	String BARCODE = "Barcode";
	String CREATE_ACCOUNT_RESULT = "CreateAccountResult";
	String CREDIT = "Credit";
	String GET_EVENTS_LIST_RESULT = "GetEventsListResult";
	/**
	 * Lower case "get", while GET_FAIR_PRICE_CREDIT_MAPPING_RESULT starts upper case; the two keys
	 * differ.
	 */
	String GET_PRICE_CREDIT_MAPPING_RESULT = "getPriceCreditMappingResult";
	String GUEST_USER_ID = "GuestUserID";
	String IS_COUPONS_AVAILABLE = "IsCouponsAvailable";
	String IS_GATE = "IsGate";
	String RELOAD_CREDIT = "ReloadCredit";
	String USER_WRIST_BAND_RFID = "UserWristbandRFID";
	
}

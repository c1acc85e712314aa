package com.quavitec.exportmessages.common;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Constant names are ISO two-letter country codes, so the SIM country ISO maps onto them through
 * valueOf. Values are international dialling prefixes. Several codes share one value (US, CA and
 * PR are 1; GB and IM are 44; RU and KZ are 7), so a prefix cannot be mapped back to one country.
 */
public enum CountryCode {
	AF(93), //Afghanistan
	AL(355), //Albania
	DZ(213), //Algeria
	AD(376), //Andorra
	AO(244), //Angola
	AQ(672), //Antarctica
	AR(54), //Argentina
	AM(374), //Armenia
	AW(297), //Aruba
	AU(61), //Australia
	AT(43), //Austria
	AZ(994), //Azerbaijan
	BH(973), //Bahrain
	BD(880), //Bangladesh
	BY(375), //Belarus
	BE(32), //Belgium
	BZ(501), //Belize
	BJ(229), //Benin
	BT(975), //Bhutan
	BO(591), //Bolivia
	BA(387), //Bosnia and Herzegovina
	BW(267), //Botswana
	BR(55), //Brazil
	BN(673), //Brunei
	BG(359), //Bulgaria
	BF(226), //Burkina Faso
	MM(95), //Burma (Myanmar)
	BI(257), //Burundi
	KH(855), //Cambodia
	CM(237), //Cameroon
	CA(1), //Canada
	CV(238), //Cape Verde
	CF(236), //Central African Republic
	TD(235), //Chad
	CL(56), //Chile
	CN(86), //China
	CX(61), //Christmas Island
	CC(61), //Cocos (Keeling) Islands
	CO(57), //Colombia
	KM(269), //Comoros
	CG(242), //Republic of the Congo
	CD(243), //Democratic Republic of the Congo
	CK(682), //Cook Islands
	CR(506), //Costa Rica
	HR(385), //Croatia
	CU(53), //Cuba
	CY(357), //Cyprus
	CZ(420), //Czech Republic
	DK(45), //Denmark
	DJ(253), //Djibouti
	TL(670), //East Timor
	EC(593), //Ecuador
	EG(20), //Egypt
	SV(503), //El Salvador
	GQ(240), //Equatorial Guinea
	ER(291), //Eritrea
	EE(372), //Estonia
	ET(251), //Ethiopia
	FK(500), //Falkland Islands
	FO(298), //Faroe Islands
	FJ(679), //Fiji
	FI(358), //Finland
	FR(33), //France
	PF(689), //French Polynesia
	GA(241), //Gabon
	GM(220), //Gambia
	GE(995), //Georgia
	DE(49), //Germany
	GH(233), //Ghana
	GI(350), //Gibraltar
	GR(30), //Greece
	GL(299), //Greenland
	GT(502), //Guatemala
	GN(224), //Guinea
	GW(245), //Guinea-Bissau
	GY(592), //Guyana
	HT(509), //Haiti
	HN(504), //Honduras
	HK(852), //Hong Kong
	HU(36), //Hungary
	IN(91), //India
	ID(62), //Indonesia
	IR(98), //Iran
	IQ(964), //Iraq
	IE(353), //Ireland
	IM(44), //Isle of Man
	IL(972), //Israel
	IT(39), //Italy
	CI(225), //Ivory Coast
	JP(81), //Japan
	JO(962), //Jordan
	KZ(7), //Kazakhstan
	KE(254), //Kenya
	KI(686), //Kiribati
	KW(965), //Kuwait
	KG(996), //Kyrgyzstan
	LA(856), //Laos
	LV(371), //Latvia
	LB(961), //Lebanon
	LS(266), //Lesotho
	LR(231), //Liberia
	LY(218), //Libya
	LI(423), //Liechtenstein
	LT(370), //Lithuania
	LU(352), //Luxembourg
	MO(853), //Macao
	MK(389), //Macedonia
	MG(261), //Madagascar
	MW(265), //Malawi
	MY(60), //Malaysia
	MV(960), //Maldives
	ML(223), //Mali
	MT(356), //Malta
	MH(692), //Marshall Islands
	MR(222), //Mauritania
	MU(230), //Mauritius
	YT(262), //Mayotte
	MX(52), //Mexico
	FM(691), //Micronesia
	MD(373), //Moldova
	MC(377), //Monaco
	MN(976), //Mongolia
	ME(382), //Montenegro
	MA(212), //Morocco
	MZ(258), //Mozambique
	NA(264), //Namibia
	NR(674), //Nauru
	NP(977), //Nepal
	NL(31), //Netherlands
	AN(599), //Netherlands Antilles
	NC(687), //New Caledonia
	NZ(64), //New Zealand
	NI(505), //Nicaragua
	NE(227), //Niger
	NG(234), //Nigeria
	NU(683), //Niue
	KP(850), //North Korea
	NO(47), //Norway
	OM(968), //Oman
	PK(92), //Pakistan
	PW(680), //Palau
	PA(507), //Panama
	PG(675), //Papua New Guinea
	PY(595), //Paraguay
	PE(51), //Peru
	PH(63), //Philippines
	PN(870), //Pitcairn Islands
	PL(48), //Poland
	PT(351), //Portugal
	PR(1), //Puerto Rico
	QA(974), //Qatar
	RO(40), //Romania
	RU(7), //Russia
	RW(250), //Rwanda
	BL(590), //Saint Barthelemy
	WS(685), //Samoa
	SM(378), //San Marino
	ST(239), //Sao Tome and Principe
	SA(966), //Saudi Arabia
	SN(221), //Senegal
	RS(381), //Serbia
	SC(248), //Seychelles
	SL(232), //Sierra Leone
	SG(65), //Singapore
	SK(421), //Slovakia
	SI(386), //Slovenia
	SB(677), //Solomon Islands
	SO(252), //Somalia
	ZA(27), //South Africa
	KR(82), //South Korea
	ES(34), //Spain
	LK(94), //Sri Lanka
	SH(290), //St. Helena
	PM(508), //St. Pierre and Miquelon
	SD(249), //Sudan
	SR(597), //Suriname
	SZ(268), //Swaziland
	SE(46), //Sweden
	CH(41), //Switzerland
	SY(963), //Syria
	TW(886), //Taiwan
	TJ(992), //Tajikistan
	TZ(255), //Tanzania
	TH(66), //Thailand
	TG(228), //Togo
	TK(690), //Tokelau
	TO(676), //Tonga
	TN(216), //Tunisia
	TR(90), //Turkey
	TM(993), //Turkmenistan
	TV(688), //Tuvalu
	AE(971), //United Arab Emirates
	UG(256), //Uganda
	GB(44), //United Kingdom
	UA(380), //Ukraine
	UY(598), //Uruguay
	US(1), //United States
	UZ(998), //Uzbekistan
	VU(678), //Vanuatu
	VA(39), //Vatican City
	VE(58), //Venezuela
	VN(84), //Vietnam
	WF(681), //Wallis and Futuna
	YE(967), //Yemen
	ZM(260), //Zambia
	ZW(263); //Zimbabwe

	private int callingCode;
	/**
	 * 0 means both "not looked up yet" and "unknown". A failed or unmatched lookup is therefore
	 * retried on the next call.
	 */
	private static int simCountryCode = 0;

	CountryCode(int callingCode) {
		this.callingCode = callingCode;
	}

	public int getCallingCode() {
		return callingCode;
	}

	/**
	 * Returns 0 for null, empty or unlisted codes; valueOf's exception and the null dereference
	 * are both caught. The input is uppercased, so "us" gives 1.
	 */
	public static int findCallingCodeByCountryCode(String countryCode) {
		int callingCode = 0;
		try {
			CountryCode cc = CountryCode.valueOf(countryCode.toUpperCase());
			callingCode = cc.getCallingCode();
		}
		catch (Exception e) {
			// ignore
		}
		return callingCode;
	}

	/**
	 * Caches the first nonzero result for the life of the process. A later SIM change is not
	 * picked up.
	 */
	public static int getSimCountryCode(Activity activity) {
		if (simCountryCode == 0) {
			try {
				TelephonyManager manager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
				String simCountryIso = manager.getSimCountryIso();
				Log.d("CountryCode", "simCountryIso=" + simCountryIso);
				simCountryCode = CountryCode.findCallingCodeByCountryCode(simCountryIso);
				Log.d("CountryCode", "simCountryCode=" + simCountryCode);
			}
			catch (Exception e) {
				Log.e("CountryCode", "Exception occurred.", e);
			}
		}
		return simCountryCode;
	}
}

/*
 * Builds an in-memory table of countries, each pairing a display name read from string resources
 * with a flag drawable path, a telephone dialling prefix and a mobile country code (mcc), and
 * looks entries up by mcc. The constructor fills the list once by calling addCountries with an
 * Activity, which resolves every name through getString at that moment, so the names follow the
 * locale active during construction. searchCountryMcc then scans whatever list the field holds at
 * call time, whether the built one or one installed through setListCountries. The getter hands out
 * the same list object that the search reads, so changes made through it change lookup results.
 */
package com.braranex.kinlocate.item;

import android.app.Activity;

import com.braranex.kinlocate.R;

import java.util.ArrayList;
import java.util.List;

public class ItemCountries {
	/**
	 * Used only as the initial capacity of the ArrayList below. Capacity is a sizing hint, so the
	 * list still grows if more entries are added and simply holds fewer if fewer are added. The
	 * field is not final, but nothing here reassigns it.
	 */
	private static int MAX_COUNTRIES = 171;
	
	/**
	 * Filled in insertion order by addCountries. That order decides which entry searchCountryMcc
	 * returns when two entries share an mcc, and it is the order a caller sees when it shows the
	 * list as is. The field can become null through setListCountries.
	 */
	List<Country> listCountries = new ArrayList<Country>(MAX_COUNTRIES);
	
	/**
	 * A non-static inner class, so each instance is tied to an enclosing ItemCountries object and
	 * can only be created through one. The package-private constructor limits creation to this
	 * package. All four fields are public and mutable, so a caller can change an entry in place
	 * and alter later search results.
	 */
	public class Country {
		/**
		 * Holds the text returned by getString when the entry was built; it does not follow later
		 * locale changes.
		 */
		public String country;
		/**
		 * A resource-style path, "drawable/" plus a short code, kept as plain text; nothing in
		 * this class resolves it to an image.
		 */
		public String picture;
		/**
		 * Dialling prefix, not unique across entries: 1 is used by three countries and 7 by two,
		 * so it cannot serve as a lookup key.
		 */
		public int countryCode;
		/**
		 * The only field searchCountryMcc compares against.
		 */
		public int mcc;
		
		/**
		 * Stores the arguments exactly as given, with no checks, so a null name or picture is
		 * accepted.
		 */
		Country(String country, String picture, int countryCode, int mcc) {
			this.country = country;
			this.picture = picture;
			this.countryCode = countryCode;
			this.mcc = mcc;			
		}
	}

	/**
	 * Needs a non-null Activity, because addCountries calls getString on it for every entry. The
	 * list is fully populated before the constructor returns, so the getter and search work right
	 * away.
	 */
	public ItemCountries(Activity activity) {
		addCountries(activity);
	}

	/**
	 * Returns the field itself, not a copy. Adding, removing or reordering through the returned
	 * list changes what searchCountryMcc finds. After setListCountries(null) this returns null.
	 */
	public List<Country> getListCountries() {
		return listCountries;
	}

	/**
	 * Replaces the table wholesale, and addCountries is not rerun, so the new list is searched
	 * exactly as given. Null is accepted, and searchCountryMcc then returns null for every code.
	 */
	public void setListCountries(List<Country> listCountries) {
		this.listCountries = listCountries;
	}
	
	// Returns the first country with the given mobile country code, or null.
	public Country searchCountryMcc(int searchMcc)
	{
		// Covers a list cleared through setListCountries. The entries themselves must be non-null,
		// because country.mcc is read without a check.
		if(listCountries != null)
		{
			// A linear scan by index. Its cost grows with the list size, and a list with slow
			// indexed access passed to the setter makes each step costlier.
			for(int i = 0; i < listCountries.size(); i++)
			{
				Country country = listCountries.get(i);
				// The first match wins, so entries earlier in addCountries shadow later ones with
				// the same mcc.
				if(country.mcc == searchMcc)
				{
					// Returns the stored object itself, so edits to its public fields are visible
					// through the list too.
					return country;
				}
			}
			// Reached when nothing matches, which includes an empty list. For example,
			// searchCountryMcc(999) walks every entry, finds no mcc of 999 and ends here.
			return null;
		}
		return null;
	}
	
	/**
	 * Appends one Country per entry in the fixed order written below. A second call would append a
	 * full duplicate set, and searchCountryMcc would keep returning the first copies, since it
	 * stops at the first match.
	 */
	void addCountries(Activity activity) {
		// A single variable is reused for every entry. This works because the list keeps its own
		// reference to each added object before item is reassigned.
		Country item;

		// This is the first entry, index 0, so Andorra heads the list.
		item = new Country(activity.getString(R.string.Andorra),
				"drawable/ad", 376, 213);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Afganistán),
				"drawable/af", 93, 412);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Albania),
				"drawable/al", 355, 276);
		listCountries.add(item);
		// The position in this sequence, not the flag code, fixes the list order: Alemania uses
		// drawable/de but sits among the A names.
		item = new Country(activity.getString(R.string.Alemania),
				"drawable/de", 49, 262);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Argelia),
				"drawable/dz", 213, 603);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Angola),
				"drawable/ao", 244, 631);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Argentina),
				"drawable/ar", 54, 722);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Armenia),
				"drawable/am", 374, 283);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Australia),
				"drawable/au", 61, 505);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Austria),
				"drawable/at", 43, 232);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Azerbaiyán),
				"drawable/az", 994, 400);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Bahrein),
				"drawable/bh", 973, 426);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Bangladesh),
				"drawable/bd", 880, 470);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Bielorrusia),
				"drawable/by", 375, 257);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Bélgica),
				"drawable/be", 32, 206);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Belice),
				"drawable/bz", 501, 702);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Benin),
				"drawable/bj", 229, 616);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Bhutan),
				"drawable/bt", 975, 402);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Bolivia),
				"drawable/bo", 591, 736);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.BosniayHerzegovina),
				"drawable/ba", 387, 218);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Botswana),
				"drawable/bw", 267, 652);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Brasil),
				"drawable/br", 55, 724);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.BruneiDarussalam),
				"drawable/bn", 673, 528);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Bulgaria),
				"drawable/bg", 359, 284);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.BurkinaFaso),
				"drawable/bf", 226, 613);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Burundi),
				"drawable/bi", 257, 642);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Camboya),
				"drawable/kh", 855, 456);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Camerún),
				"drawable/cm", 237, 624);
		listCountries.add(item);
		// Canada has dialling prefix 1 and mcc 302. The prefix alone cannot tell it apart from the
		// two entries added later with prefix 1.
		item = new Country(activity.getString(R.string.Canadá),
				"drawable/ca", 1, 302);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.CaboVerde),
				"drawable/cv", 238, 625);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.RepúblicaCentroafricana),
				"drawable/cf", 236, 623);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Chad),
				"drawable/td", 235, 622);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Chile),
				"drawable/cl", 56, 730);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.China),
				"drawable/cn", 86, 460);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Colombia),
				"drawable/co", 57, 732);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Comoras),
				"drawable/km", 269, 654);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.CostaRica),
				"drawable/cr", 506, 712);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.CôtedIvoire),
				"drawable/ci", 225, 612);
		listCountries.add(item);
		// Mcc 219, so searchCountryMcc(219) returns Croatia.
		item = new Country(activity.getString(R.string.Croacia),
				"drawable/hr", 385, 219);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Cuba),
				"drawable/cu", 53, 368);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Chipre),
				"drawable/cy", 357, 280);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.RepúblicaCheca),
				"drawable/cz", 420, 230);
		listCountries.add(item);
		item = new Country(
				activity.getString(R.string.RepúblicaDemocráticadelCongo),
				"drawable/cd", 243, 630);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Dinamarca),
				"drawable/dk", 45, 238);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Djibouti),
				"drawable/dj", 253, 638);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Ecuador),
				"drawable/ec", 593, 740);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Egipto),
				"drawable/eg", 20, 602);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.ElSalvador),
				"drawable/sv", 503, 706);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.GuineaEcuatorial),
				"drawable/gq", 240, 627);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Eritrea),
				"drawable/er", 291, 657);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Estonia),
				"drawable/ee", 372, 248);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Etiopía),
				"drawable/et", 251, 636);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.IslasFalklandMalvinas),
				"drawable/fk", 500, 750);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Fiji),
				"drawable/fj", 679, 542);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Finlandia),
				"drawable/fi", 358, 244);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Francia),
				"drawable/fr", 33, 208);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.RepúblicadeGabón),
				"drawable/ga", 241, 628);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Gambia),
				"drawable/gm", 220, 607);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Georgia),
				"drawable/ge", 995, 282);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Ghana),
				"drawable/gh", 233, 620);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Grecia),
				"drawable/gr", 30, 202);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Groenlandia),
				"drawable/gl", 299, 290);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Guatemala),
				"drawable/gt", 502, 704);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Guinea),
				"drawable/gn", 224, 611);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.GuineaBissau),
				"drawable/gw", 245, 632);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Guyana),
				"drawable/gy", 592, 738);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Haití),
				"drawable/ht", 509, 372);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Honduras),
				"drawable/hn", 504, 708);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Hungría),
				"drawable/hu", 36, 216);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Islandia),
				"drawable/is", 354, 274);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.India),
				"drawable/in", 91, 404);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Indonesia),
				"drawable/id", 62, 510);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Irán),
				"drawable/ir", 98, 432);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Irak),
				"drawable/iq", 964, 418);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Irlanda),
				"drawable/ie", 353, 272);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Israel),
				"drawable/il", 972, 425);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Italia),
				"drawable/it", 39, 222);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Japón),
				"drawable/jp", 81, 441);
		listCountries.add(item);
		// Kazajistán has prefix 7 and mcc 401. FederacióndeRusia, further down, also uses 7 but
		// has mcc 250, so a lookup by mcc separates them where the prefix would not.
		item = new Country(activity.getString(R.string.Kazajistán),
				"drawable/kz", 7, 401);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Kenia),
				"drawable/ke", 254, 639);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Kiribati),
				"drawable/ki", 686, 545);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Kuwait),
				"drawable/kw", 965, 419);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Letonia),
				"drawable/lv", 371, 247);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Líbano),
				"drawable/lb", 961, 415);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Lesotho),
				"drawable/ls", 266, 651);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Liberia),
				"drawable/lr", 231, 618);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Libia),
				"drawable/ly", 218, 606);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Liechtenstein),
				"drawable/li", 423, 295);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Lituania),
				"drawable/lt", 370, 246);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Luxemburgo),
				"drawable/lu", 352, 270);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Madagascar),
				"drawable/mg", 261, 646);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Malawi),
				"drawable/mw", 265, 650);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Malasia),
				"drawable/my", 60, 502);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Maldivas),
				"drawable/mv", 960, 472);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Malí),
				"drawable/ml", 223, 610);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Malta),
				"drawable/mt", 356, 278);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.IslasMarshall),
				"drawable/mh", 692, 551);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Mauritania),
				"drawable/mr", 222, 609);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Mauricio),
				"drawable/mu", 230, 617);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Mexico),
				"drawable/mx", 52, 334);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Moldavia),
				"drawable/md", 373, 259);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Mónaco),
				"drawable/mc", 377, 212);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Mongolia),
				"drawable/mn", 976, 428);
		listCountries.add(item);
		// Mcc 297, distinct from Serbia's 220 further down.
		item = new Country(activity.getString(R.string.Montenegro),
				"drawable/me", 382, 297);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Marruecos),
				"drawable/ma", 212, 604);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Mozambique),
				"drawable/mz", 258, 643);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Myanmar),
				"drawable/mm", 95, 414);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Namibia),
				"drawable/na", 264, 649);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Nauru),
				"drawable/nr", 674, 536);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Nepal),
				"drawable/np", 977, 429);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Holanda),
				"drawable/nl", 31, 204);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.NuevaZelanda),
				"drawable/nz", 64, 530);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Nicaragua),
				"drawable/ni", 505, 710);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Níger),
				"drawable/ne", 227, 614);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Nigeria),
				"drawable/ng", 234, 621);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Noruega),
				"drawable/no", 47, 242);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Omán),
				"drawable/om", 968, 422);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Pakistán),
				"drawable/pk", 92, 410);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Palau),
				"drawable/pw", 680, 552);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Panamá),
				"drawable/pa", 507, 714);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.PapúaNuevaGuinea),
				"drawable/pg", 675, 537);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Paraguay),
				"drawable/py", 595, 744);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Perú),
				"drawable/pe", 51, 716);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Filipinas),
				"drawable/ph", 63, 515);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Polonia),
				"drawable/pl", 48, 260);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Portugal),
				"drawable/pt", 351, 268);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Qatar),
				"drawable/qa", 974, 427);
		listCountries.add(item);
		// Dialling prefix 1 again, alongside Canada and the United States. The mccs 302, 370 and
		// 310 keep the three distinct for searchCountryMcc.
		item = new Country(activity.getString(R.string.RepúblicaDominicana),
				"drawable/rd", 1, 370);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Rumanía),
				"drawable/ro", 40, 226);
		listCountries.add(item);
		// This is the second entry with prefix 7. searchCountryMcc(250) reaches it because no
		// earlier entry has mcc 250.
		item = new Country(activity.getString(R.string.FederacióndeRusia),
				"drawable/ru", 7, 250);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Samoa),
				"drawable/ws", 685, 549);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.SanMarino),
				"drawable/sm", 378, 292);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.ArabiaSaudita),
				"drawable/sa", 966, 420);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Senegal),
				"drawable/sn", 221, 608);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Serbia),
				"drawable/rs", 381, 220);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Seychelles),
				"drawable/sc", 248, 633);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.SierraLeona),
				"drawable/sl", 232, 619);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Singapur),
				"drawable/sg", 65, 525);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Eslovenia),
				"drawable/si", 386, 293);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.IslasSalomón),
				"drawable/sb", 677, 540);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Sudáfrica),
				"drawable/za", 27, 655);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.España),
				"drawable/es", 34, 214);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.SriLanka),
				"drawable/lk", 94, 413);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Sudán),
				"drawable/sd", 249, 634);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Suriname),
				"drawable/sr", 597, 746);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Swazilandia),
				"drawable/sz", 268, 653);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Suecia),
				"drawable/se", 46, 240);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Suiza),
				"drawable/ch", 41, 228);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Siria),
				"drawable/sy", 963, 417);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Taiwan),
				"drawable/tw", 886, 466);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Tayikistán),
				"drawable/tj", 992, 436);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Tanzania),
				"drawable/tz", 255, 640);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Tailandia),
				"drawable/th", 66, 520);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.RepúblicadeTogo),
				"drawable/tg", 228, 615);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Tonga),
				"drawable/to", 676, 539);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Túnez),
				"drawable/tn", 216, 605);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Turquía),
				"drawable/tr", 90, 286);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Turkmenistán),
				"drawable/tm", 993, 438);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Uganda),
				"drawable/ug", 256, 641);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Ucrania),
				"drawable/ua", 380, 255);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.ReinoUnido),
				"drawable/gb", 44, 235);
		listCountries.add(item);
		item = new Country(
				activity.getString(R.string.EmiratosÁrabesUnidos),
				"drawable/ae", 971, 424);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Uruguay),
				"drawable/uy", 598, 748);
		listCountries.add(item);
		// This is the third entry with prefix 1, and its mcc is 310. searchCountryMcc(310) returns
		// it, since no entry earlier in the list uses 310.
		item = new Country(activity.getString(R.string.EstadosUnidos),
				"drawable/us", 1, 310);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Uzbekistán),
				"drawable/uz", 998, 434);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Vanuatu),
				"drawable/vu", 678, 541);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Venezuela),
				"drawable/ve", 58, 734);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.VietNam),
				"drawable/vn", 84, 452);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Yemen),
				"drawable/ye", 967, 421);
		listCountries.add(item);
		item = new Country(activity.getString(R.string.Zambia),
				"drawable/zm", 260, 645);
		listCountries.add(item);
		// This is the last entry. After it the list is complete, and control returns to the
		// constructor.
		item = new Country(activity.getString(R.string.Zimbabwe),
				"drawable/zw", 263, 648);
		listCountries.add(item);

	}
}

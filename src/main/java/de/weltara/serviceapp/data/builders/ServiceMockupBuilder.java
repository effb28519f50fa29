/*
 * Builds a fixed demo catalog in memory, with no JSON input. The root, with id MOCKUP_ROOT_ID,
 * holds a start category, then the personal and other categories, each of which holds three
 * services with fixed portal URLs. Start reuses those same two category objects as its own
 * subitems. Unlike ServiceBuilder, it sets no isFinal flags, parent links, favorites, help or
 * logout entries.
 */
package de.weltara.serviceapp.data.builders;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import de.weltara.serviceapp.App;
import de.weltara.serviceapp.data.model.Category;
import de.weltara.serviceapp.data.model.Service;
import de.weltara.serviceapp.data.model.StructureItem;

import java.util.ArrayList;

public class ServiceMockupBuilder {
    public static String BASIC_DATA_MOCKUP_ID = "-2";
    /**
     * Differs from ServiceBuilder.ROOT_ID, which is -1.
     */
    public static String MOCKUP_ROOT_ID = "0";

    public StructureItem getBasicServiceMockup() {
        Category baseCategory = new Category();
        baseCategory.setId(MOCKUP_ROOT_ID);
        ArrayList<StructureItem> basicServices = new ArrayList<StructureItem>();
        // Same version lookup as ServiceBuilder: the root's display name carries the app's
        // versionName, or versionError if the package info lookup fails.
        App app = App.getApp();
        PackageInfo pInfo = null;
        String version = "versionError";

        try {
            pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(pInfo!=null) {
            version = pInfo.versionName;
        }
        baseCategory.setDisplayName("BGSA v" +version);

        Category personalCategory = new Category();
        personalCategory.setId("personal");
        personalCategory.setDisplayName("Persönliche Daten");
        // Each category gets its own list; the services are reachable only through their
        // category's subitems.
        ArrayList<StructureItem> subitems = new ArrayList<StructureItem>();

        // Services get only an id, a name and a URL; their type and other fields keep the Service
        // defaults.
        Service newAddressService = new Service();
        newAddressService.setId("newAddress");
        newAddressService.setDisplayName("Neue Adresse");
        newAddressService.setUrl("https://dev.portal.example/portal/web/Portale/WWWPortal-APP/Persoenlicher-Bereich/Formulare_20und_20Antr_C3_A4ge/_C3_84nderungen_20mitteilen/Anschrift/Neue_20Anschrift_20mitteilen.html");
        subitems.add(newAddressService);

        Service newJob = new Service();
        newJob.setId("newJob");
        newJob.setDisplayName("Neues Beschäftigungsverhältnis");
        newJob.setUrl("https://dev.portal.example/portal/web/Portale/WWWPortal-APP/Persoenlicher-Bereich/Formulare_20und_20Antr_C3_A4ge/_C3_84nderungen_20mitteilen/Arbeitgeber/Neues_20Besch_C3_A4ftigungsverh_C3_A4ltnis.html");
        subitems.add(newJob);

        Service newBankAccount = new Service();
        newBankAccount.setId("newBankAccount");
        newBankAccount.setDisplayName("Neue Bankverbindung");
        newBankAccount.setUrl("https://dev.portal.example/portal/web/Portale/WWWPortal-APP/Persoenlicher-Bereich/Formulare_20und_20Antr_C3_A4ge/_C3_84nderungen_20mitteilen/Bankverbindung/Link_20Neue_20BankverbindungCID__82296.html");
        subitems.add(newBankAccount);

        personalCategory.setSubitems(subitems);
        basicServices.add(personalCategory);

        Category otherCategory = new Category();
        otherCategory.setId("other");
        otherCategory.setDisplayName("Sonstiges");
        ArrayList<StructureItem> otherSubs = new ArrayList<StructureItem>();

        Service kidSickPayService = new Service();
        kidSickPayService.setId("kidSickPay");
        kidSickPayService.setDisplayName("Krankengeld bei Erkrankung eines Kindes (BAS)");
        kidSickPayService.setUrl("https://dev.portal.example/portal/web/Portale/WWWPortal-APP/Persoenlicher-Bereich/Formulare_20und_20Antr_C3_A4ge/Antraege/KrankengeldKind__BAS/Krankengeld__bei__Erkrankung__eines__Kindes.html");
        otherSubs.add(kidSickPayService);

        Service paymentCalculator = new Service();
        paymentCalculator.setId("paymentCalculator");
        paymentCalculator.setDisplayName("Zahlungsrechner");
        paymentCalculator.setUrl("https://dev.portal.example/portal/web/Portale/WWWPortal-APP/Persoenlicher-Bereich/Gesch_C3_A4ftstelle_20und_20Service/Zuzahlungen/Angemeldet/Link_20ZuzahlungsrechnerCID__78308.html");
        otherSubs.add(paymentCalculator);

        Service mailbox = new Service();
        mailbox.setId("mailbox");
        mailbox.setDisplayName("Postfach");
        mailbox.setUrl("https://dev.portal.example/portal/web/Portale/WWWPortal-APP/Persoenlicher-Bereich/Postfach_20und_20Telefonbuch/Ihr_20Postfach/Angemeldet/Aktiver_20Inhalt/Postfach_C3_BCbersicht.html");
        otherSubs.add(mailbox);

        otherCategory.setSubitems(otherSubs);
        basicServices.add(otherCategory);

        Category startCategory = new Category();
        startCategory.setId("start");
        startCategory.setDisplayName("Start");

        // The copy is taken before start is inserted, so start's subitems are personal and other
        // but not start itself; they are the same category objects, not copies.
        startCategory.setSubitems(new ArrayList<StructureItem>(basicServices));
        basicServices.add(0,startCategory);

        // The root holds basicServices itself, so its final order is start, personal, other.
        baseCategory.setSubitems(basicServices);



        return baseCategory;
    }
}

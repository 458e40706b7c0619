package com.prirotor.api.model.geocoding;

import java.util.List;

/**
 * Customer record with both English accessor names and payload-style field names. The field names,
 * not the getters, set the keys a reflective JSON mapper would match.
 */
public class PrirotorCustomer
{
    public String city;
    public String county;

    /**
     * Activ has a getter and setter but is not among the fields buildRequest sends.
     */
    @SuppressWarnings("UnusedDeclaration")
    private int activ;

    @SuppressWarnings("UnusedDeclaration")
    public int getActiv()
    {
        return activ;
    }

    public void setActiv(int activ)
    {
        this.activ = activ;
    }

    /**
     * numele clientului
     */
    private String nume;

    /**
     * adresa clientului
     */
    private String adresa;

    /**
     * adresa de livrare
     */
    private String adresa_livrare;

    /**
     * categorie client
     */
    private String categorie;

    /**
     *  tip centru de cost
     */
    private String centru_de_cost;

    /**
     * persona de contact
     */
    private String persoana_contact;

    /**
     * telefon mobil
     */
    private String mobil;

    /**
     * adresa de email
     */
    private String email;

    /**
     * codul intern al clientului
     */
    private String cod_client;

    /**
     * codul fiscal
     */
    private String cod_fiscal;

    /**
     * numarul din registrul comertului
     */
    private String nr_reg_comert;

    /**
     * numar de telefon
     */
    private String telefon;

    /**
     * fax
     */
    private String fax;

    /**
     * grup terti clienti
     */
    private String grup;

    /**
     * observatii despre client
     */
    private String observatii;

    /**
     * The camel-case interval fields feed the delivery interval getters used when building
     * requests.
     */
    private String deliveryInterval1Start;

    private String deliveryInterval1Stop;

    private String deliveryInterval2Start;

    private String deliveryInterval2Stop;

    /**
     * The underscore interval fields are a separate set with their own accessors. Writing one set
     * never updates the other.
     */
    private String interval_livrare1_start;

    private String interval_livrare1_stop;

    private String interval_livrare2_start;

    private String interval_livrare2_stop;

    /**
     * indicator client nou, implicit "0"
     */
    private String clientNou = "0";

    /**
     * latitudine sub forma de text
     */
    private String lat;

    /**
     * longitudine sub forma de text
     */
    private String lon;

    /**
     * profil client
     */
    private String profil;

    /**
     * produse
     */
    private List<Produs> produse;

    /**
     * id-ul din priroTor
     */
    private String id;

    /**
     * numar case de marcat
     */
    private String nr_case_marcat;

    /**
     * mod de servire
     */
    private String mod_servire;

    /**
     * suprafata de vanzare
     */
    private String tert_suprafata_vanzare;

    /**
     * pozitionare in magazin
     */
    private String tert_pozitionare_magazin;

    /**
     * @return id-ul din priroTor
     */
    public String getId()
    {
        return id;
    }

    /**
     * @param id id-ul din priroTor
     */
    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * Name accessors read and write the nume field.
     */
    public String getCustomerName()
    {
        return nume;
    }

    public void setCustomerName(String nume)
    {
        this.nume = nume;
    }

    public String getCustomerCategory()
    {
        return categorie;
    }

    public void setCustomerCategory(String categorie)
    {
        this.categorie = categorie;
    }

    /**
     * @return profil client
     */
    public String getProfil()
    {
        return profil;
    }

    /**
     * @param profil profil client
     */
    public void setProfil(String profil)
    {
        this.profil = profil;
    }

    /**
     * @return codul intern al clientului
     */
    public String getCodIntern()
    {
        return cod_client;
    }

    /**
     * @param cod_client codul intern al clientului
     */
    public void setCodIntern(String cod_client)
    {
        this.cod_client = cod_client;
    }

    public String getCodFiscal()
    {
        return cod_fiscal;
    }

    public void setCodFiscal(String cod_fiscal)
    {
        this.cod_fiscal = cod_fiscal;
    }

    /**
     * @return numarul din registrul comertului
     */
    public String getNumarRegistruComert()
    {
        return nr_reg_comert;
    }

    /**
     * @param nr_reg_comert numar din registrul comertului
     */
    public void setNumarRegistruComert(String nr_reg_comert)
    {
        this.nr_reg_comert = nr_reg_comert;
    }

    public String getPersoanaContact()
    {
        return persoana_contact;
    }

    public void setPersoanaContact(String persoana_contact)
    {
        this.persoana_contact = persoana_contact;
    }

    public String getCustomerAddress()
    {
        return adresa;
    }

    public void setCustomerAddress(String adresa)
    {
        this.adresa = adresa;
    }

    /**
     * @return adresa de livrare
     */
    public String getDeliveryAddress()
    {
        return adresa_livrare;
    }

    /**
     * @param adresa_livrare adresa de livrare
     */
    public void setDeliveryAddress(String adresa_livrare)
    {
        this.adresa_livrare = adresa_livrare;
    }

    /**
     * Returns the camel-case field, which buildRequest sends as intervalLivrare1Start.
     */
    public String getDeliveryInterval1Start()
    {
        return deliveryInterval1Start;
    }

    public void setDeliveryInterval1Start(String deliveryInterval1Start)
    {
        this.deliveryInterval1Start = deliveryInterval1Start;
    }

    public String getDeliveryInterval1Stop()
    {
        return deliveryInterval1Stop;
    }

    public void setDeliveryInterval1Stop(String deliveryInterval1Stop)
    {
        this.deliveryInterval1Stop = deliveryInterval1Stop;
    }

    public String getDeliveryInterval2Start()
    {
        return deliveryInterval2Start;
    }

    public void setDeliveryInterval2Start(String deliveryInterval2Start)
    {
        this.deliveryInterval2Start = deliveryInterval2Start;
    }

    public String getDeliveryInterval2Stop()
    {
        return deliveryInterval2Stop;
    }

    public void setDeliveryInterval2Stop(String deliveryInterval2Stop)
    {
        this.deliveryInterval2Stop = deliveryInterval2Stop;
    }

    /**
     * @return numar de mobil
     */
    public String getCustomerMobile()
    {
        return mobil;
    }

    /**
     * @param mobil numar de mobil
     */
    public void setCustomerMobile(String mobil)
    {
        this.mobil = mobil;
    }

    public String getCustomerEmail()
    {
        return email;
    }

    public void setCustomerEmail(String email)
    {
        this.email = email;
    }

    public String getCustomerPhone()
    {
        return telefon;
    }

    public void setCustomerPhone(String telefon)
    {
        this.telefon = telefon;
    }

    public String getCustomerFax()
    {
        return fax;
    }

    public void setCustomerFax(String fax)
    {
        this.fax = fax;
    }

    public String getObservatii()
    {
        return observatii;
    }

    public void setObservatii(String observatii)
    {
        this.observatii = observatii;
    }

    public String getLat()
    {
        return lat;
    }

    public void setLat(String lat)
    {
        this.lat = lat;
    }

    public String getLon()
    {
        return lon;
    }

    public void setLon(String lon)
    {
        this.lon = lon;
    }

    /**
     * Reads the underscore field, which buildRequest does not send.
     */
    public String getInterval_livrare1_start()
    {
        return interval_livrare1_start;
    }

    public void setInterval_livrare1_start(String interval_livrare1_start)
    {
        this.interval_livrare1_start = interval_livrare1_start;
    }

    public String getInterval_livrare1_stop()
    {
        return interval_livrare1_stop;
    }

    public void setInterval_livrare1_stop(String interval_livrare1_stop)
    {
        this.interval_livrare1_stop = interval_livrare1_stop;
    }

    public String getInterval_livrare2_start()
    {
        return interval_livrare2_start;
    }

    public void setInterval_livrare2_start(String interval_livrare2_start)
    {
        this.interval_livrare2_start = interval_livrare2_start;
    }

    public String getInterval_livrare2_stop()
    {
        return interval_livrare2_stop;
    }

    public void setInterval_livrare2_stop(String interval_livrare2_stop)
    {
        this.interval_livrare2_stop = interval_livrare2_stop;
    }

    /**
     * @return indicator client nou
     */
    public String getClientNou()
    {
        return clientNou;
    }

    /**
     * @param clientNou indicator client nou
     */
    public void setClientNou(String clientNou)
    {
        this.clientNou = clientNou;
    }

    /**
     * @return produse
     */
    public List<Produs> getProduse()
    {
        return produse;
    }

    /**
     * @param produse produse
     */
    public void setProduse(List<Produs> produse)
    {
        this.produse = produse;
    }

    /**
     * @return grup terti clienti
     */
    public String getGrup()
    {
        return grup;
    }

    /**
     * @param grup grup terti clienti
     */
    public void setGrup(String grup)
    {
        this.grup = grup;
    }

    /**
     * @return numar case de marcat
     */
    public String getNr_case_marcat()
    {
        return nr_case_marcat;
    }

    /**
     * @param nr_case_marcat numar case de marcat
     */
    public void setNr_case_marcat(String nr_case_marcat)
    {
        this.nr_case_marcat = nr_case_marcat;
    }

    /**
     * @return mod de servire
     */
    public String getMod_servire()
    {
        return mod_servire;
    }

    /**
     * @param mod_servire mod de servire
     */
    public void setMod_servire(String mod_servire)
    {
        this.mod_servire = mod_servire;
    }

    /**
     * @return suprafata de vanzare
     */
    public String getTert_suprafata_vanzare()
    {
        return tert_suprafata_vanzare;
    }

    /**
     * @param tert_suprafata_vanzare suprafata de vanzare
     */
    public void setTert_suprafata_vanzare(String tert_suprafata_vanzare)
    {
        this.tert_suprafata_vanzare = tert_suprafata_vanzare;
    }

    /**
     * @return pozitionare in magazin
     */
    public String getTert_pozitionare_magazin()
    {
        return tert_pozitionare_magazin;
    }

    /**
     * @param tert_pozitionare_magazin pozitionare in magazin
     */
    public void setTert_pozitionare_magazin(String tert_pozitionare_magazin)
    {
        this.tert_pozitionare_magazin = tert_pozitionare_magazin;
    }

    /**
     * @return tip centru de cost
     */
    public String getCentruDeCost()
    {
        return centru_de_cost;
    }

    /**
     * @param centru_de_cost tip centru de cost
     */
    public void setCentruDeCost(String centru_de_cost)
    {
        this.centru_de_cost = centru_de_cost;
    }
}

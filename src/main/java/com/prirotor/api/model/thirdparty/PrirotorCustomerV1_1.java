package com.prirotor.api.model.thirdparty;

import java.util.List;

public class PrirotorCustomerV1_1 {

    private String id;
    private String cod;
    private String email;
    private String adresa;
    private String adresa_livrare;
    private String categorie;
    private String profil;
    private String mobil;

    private String nr_reg_comert;
    private String cod_fiscal;
    public String city;
    public String county;
    private String telefon;
    private String fax;
    private String persoana_contact;
    private String observatii;
    private String geocodare;
    private String societate;
    private int activ;
    private String codClient;
    private String cod_teritoriu;
    private String centru_de_cost;
    private String codAgent;
    private String interval_livrare1_start;
    private String interval_livrare1_stop;
    private String interval_livrare2_start;
    private String interval_livrare2_stop;
    private String grup;

    private List<ThirdPartyField> fisa;

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param commId the id to set
     */
    public void setId(String commId) {
        this.id = commId;
    }

    /**
     * @return the commName
     */
    public String getCustomerName() {
        return cod;
    }

    /**
     * @param commName the commName to set
     */
    public void setCustomerName(String commName) {
        this.cod = commName;
    }

    /**
     * @return the commCategory
     */
    public String getCustomerCategory() {
        return categorie;
    }

    /**
     * @param commCategory the commCategory to set
     */
    public void setCustomerCategory(String commCategory) {
        this.categorie = commCategory;
    }
    /**
     * @return the profil
     */
    public String getProfil() {
        return profil;
    }
    /**
     * @param profil the profil to set
     */
    public void setProfil(String profil) {
        this.profil = profil;
    }

    /**
     * @return the fisa
     */
    public List<ThirdPartyField> getFisa() {
        return fisa;
    }

    /**
     * @param fisa the fisa to set
     */
    public void setFisa(List<ThirdPartyField> fisa) {
        this.fisa = fisa;
    }

    /**
     * @return the codClient
     */
    public String getCodIntern() {
        return codClient;
    }

    /**
     * @param codClient the codClient to set
     */
    public void setCodIntern(String codClient) {
        this.codClient = codClient;
    }

    /**
     * @return the codFiscal
     */
    public String getCodFiscal() {
        return cod_fiscal;
    }

    /**
     * @param codFiscal the codFiscal to set
     */
    public void setCodFiscal(String codFiscal) {
        this.cod_fiscal = codFiscal;
    }

    /**
     * @return the nrRegComert
     */
    public String getNumarRegistruComert() {
        return nr_reg_comert;
    }

    /**
     * @param nrRegComert the nrRegComert to set
     */
    public void setNumarRegistruComert(String nrRegComert) {
        this.nr_reg_comert = nrRegComert;
    }

    /**
     * @return the persoanaContact
     */
    public String getPersoanaContact() {
        return persoana_contact;
    }

    /**
     * @param persoanaContact the persoanaContact to set
     */
    public void setPersoanaContact(String persoanaContact) {
        this.persoana_contact = persoanaContact;
    }

    /**
     * @return the customerAddress
     */
    public String getCustomerAddress() {
        return adresa;
    }

    /**
     * @param customerAddress the customerAddress to set
     */
    public void setCustomerAddress(String customerAddress) {
        this.adresa = customerAddress;
    }

    /**
     * @return the deliveryAddress
     */
    public String getDeliveryAddress() {
        return adresa_livrare;
    }

    /**
     * @param deliveryAddress the deliveryAddress to set
     */
    public void setDeliveryAddress(String deliveryAddress) {
        this.adresa_livrare = deliveryAddress;
    }

    /**
     * @return the customerMobile
     */
    public String getCustomerMobile() {
        return mobil;
    }

    /**
     * @param customerMobile the customerMobile to set
     */
    public void setCustomerMobile(String customerMobile) {
        this.mobil = customerMobile;
    }

    /**
     * @return the customerEmail
     */
    public String getCustomerEmail() {
        return email;
    }

    /**
     * @param customerEmail the customerEmail to set
     */
    public void setCustomerEmail(String customerEmail) {
        this.email = customerEmail;
    }

    /**
     * @return the customerPhone
     */
    public String getCustomerPhone() {
        return telefon;
    }

    /**
     * @param customerPhone the customerPhone to set
     */
    public void setCustomerPhone(String customerPhone) {
        this.telefon = customerPhone;
    }

    /**
     * @return the customerFax
     */
    public String getCustomerFax() {
        return fax;
    }

    /**
     * @param customerFax the customerFax to set
     */
    public void setCustomerFax(String customerFax) {
        this.fax = customerFax;
    }

    public String getObservatii() {
        return observatii;
    }

    public void setObservatii(String observatii) {
        this.observatii = observatii;
    }

    public String getGeocodare() {
        return geocodare;
    }

    public void setGeocodare(String geocodare) {
        this.geocodare = geocodare;
    }

    public String getSocietate() {
        return societate;
    }

    public void setSocietate(String societate) {
        this.societate = societate;
    }

    public String getCentru_de_cost() {
        return centru_de_cost;
    }

    public void setCentru_de_cost(String centru_de_cost) {
        this.centru_de_cost = centru_de_cost;
    }

    public String getCod_teritoriu() {
        return cod_teritoriu;
    }

    public void setCod_teritoriu(String cod_teritoriu) {
        this.cod_teritoriu = cod_teritoriu;
    }

    public String getCod_agent() {
        return codAgent;
    }

    public void setCod_agent(String cod_agent) {
        this.codAgent = cod_agent;
    }

    public String getInterval_livrare1_start() {
        return interval_livrare1_start;
    }

    public void setInterval_livrare1_start(String interval_livrare1_start) {
        this.interval_livrare1_start = interval_livrare1_start;
    }

    public String getInterval_livrare1_stop() {
        return interval_livrare1_stop;
    }

    public void setInterval_livrare1_stop(String interval_livrare1_stop) {
        this.interval_livrare1_stop = interval_livrare1_stop;
    }

    public String getInterval_livrare2_start() {
        return interval_livrare2_start;
    }

    public void setInterval_livrare2_start(String interval_livrare2_start) {
        this.interval_livrare2_start = interval_livrare2_start;
    }

    public String getInterval_livrare2_stop() {
        return interval_livrare2_stop;
    }

    public void setInterval_livrare2_stop(String interval_livrare2_stop) {
        this.interval_livrare2_stop = interval_livrare2_stop;
    }

    public String getGrup() {
        return grup;
    }

    public void setGrup(String grup) {
        this.grup = grup;
    }

    public void setActiv(int activ){
        this.activ = activ;
    }
}

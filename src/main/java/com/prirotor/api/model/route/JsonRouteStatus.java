/*
 * Pairs a route number with a delivery flag and exposes both as display strings.
 */
package com.prirotor.api.model.route;

public class JsonRouteStatus {

    public static final String ONE = "1";
    public static final String ZERO = "0";
    public static final String FINISHED = "EFECTUAT";
    public static final String UNFINISHED = "NEEFECTUAT";

	private int numarCursa;
	/**
	 * Starts as UNFINISHED. getLivrat maps only "1" to FINISHED, so this default, "0" or any other
	 * value reads back as UNFINISHED.
	 */
	private String livrat = UNFINISHED;
    public JsonRouteStatus(int numarCursa) {
        this.numarCursa = numarCursa;
    }
    public int getNumarCursaInt() {
        return numarCursa;
    }

    public String getNumarCursa() {
        return String.valueOf(numarCursa);
    }
	public void setNumarCursa(int numarCursa) {
		this.numarCursa = numarCursa;
	}
	public String getLivrat() {
	    if (livrat.equals(ONE)) {
	        return FINISHED;
        } else {
            return UNFINISHED;
        }
	}
	public void setLivrat(String livrat) {
		this.livrat = livrat;
	}
}

/*
 * One check-in: who made it, for which company and client, when, where and with what comments.
 */
package com.prirotor.api.model.checkins;

import com.prirotor.api.model.general.Client;
import com.prirotor.api.model.general.Company;
import com.prirotor.api.model.general.User;

public class PrirotorCheckin {
	
	public int id;
	public String lat;
	public String lon;
	public String date;
	public User user;
	public Company company;
	public Client client;
	public String comments;
	
}

/*
 * Flattens a station into the fields one list row shows: id, name, type, distance in metres,
 * favourite flag, logo and two prices taken from gas ids 1 and 2. fromStationList builds one item
 * per station and sorts them by distance for the list adapter.
 */
package cz.tallaria.pumpnet.fragment;

import android.graphics.Bitmap;

import cz.tallaria.pumpnet.data.SortByDistance;
import cz.tallaria.pumpnet.entity.Gas;
import cz.tallaria.pumpnet.entity.Station;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class PumpListItem {

	private Long id;
	private String name;
	private Double distance;
	private BigDecimal priceN;
	private BigDecimal priceD;
	private String type;
	/**
	 * Kept as a Boolean; the adapter unboxes it, so it is expected to be set.
	 */
	private Boolean favourite;
	private Bitmap ico;
	
	public PumpListItem(Long id, String name, String type, Double distance, BigDecimal priceN, BigDecimal priceD, Boolean favourite, Bitmap ico) {
		super();
		this.id = id;
		this.name = name;
		this.type = type;
		this.distance = distance;
		this.priceN = priceN;
		this.priceD = priceD;
		this.ico=ico;
		// The favourite flag is stored as passed, null included.
		setFavourite(favourite);
	}

	/**
	 * Copies a station's fields; prices stay null unless the station lists a gas with id 1 or 2.
	 */
	public PumpListItem(Station station) {
		this.id = station.getId();
		this.name = station.getName();
		this.type = station.getStationType();
		this.distance = station.getDistance();
		setIco(station.getIco());
		setFavourite(station.isFavourite());
		if (station.getGases() != null) {
			for (Gas gas : station.getGases()) {
				// A later gas with the same id overwrites an earlier price.
				switch (gas.getId().intValue()) {
				case 1:
					priceN = gas.getPrice();
					break;
				case 2:
					priceD = gas.getPrice();
					break;

				default:
					break;
				}
			}
		}
	}
	
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Double getDistance() {
		return distance;
	}

	public void setDistance(Double distance) {
		this.distance = distance;
	}

	public BigDecimal getPriceN() {
		return priceN;
	}

	public void setPriceN(BigDecimal priceN) {
		this.priceN = priceN;
	}

	public BigDecimal getPriceD() {
		return priceD;
	}

	public void setPriceD(BigDecimal priceD) {
		this.priceD = priceD;
	}

	/**
	 * Builds a new list, so sorting it leaves the caller's collection in its own order; an empty
	 * collection gives an empty list.
	 */
	public static List<PumpListItem> fromStationList(Collection<Station> stations) {
		List<PumpListItem> pis = new LinkedList<PumpListItem>();
		for (Station station : stations) {
			pis.add(new PumpListItem(station));
		}
		Collections.sort(pis, new SortByDistance());
		return pis;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Boolean getFavourite() {
		return favourite;
	}

	public void setFavourite(Boolean favourite) {
		this.favourite = favourite;
	}

	public Bitmap getIco() {
		return ico;
	}

	public void setIco(Bitmap ico) {
		this.ico = ico;
	}
	
}

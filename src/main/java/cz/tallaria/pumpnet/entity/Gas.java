/*
 * Holds one fuel price: the fuel id, the date of the price and the price itself, all set once by
 * the constructor and then only read. It is Serializable because Station keeps a list of these
 * inside the objects it writes out.
 */
package cz.tallaria.pumpnet.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Cena paliva na čerpadle (id 1 = Natural 95, id 2 = Nafta).
 */
public class Gas implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
    private Date date;
    private BigDecimal price;

    public Gas(Long id, Date date, BigDecimal price) {
        this.id = id;
        this.date = date;
        this.price = price;
    }

    public Long getId() {
        return id;
    }

    public Date getDate() {
        return date;
    }

    public BigDecimal getPrice() {
        return price;
    }
}

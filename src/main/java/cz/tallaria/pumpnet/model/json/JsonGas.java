package cz.tallaria.pumpnet.model.json;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Cena jednoho paliva tak, jak ji posílá server (1 = Natural 95, 2 = Nafta).
 */
public class JsonGas {

    private Long id;
    private Date date;
    private BigDecimal price;

    public JsonGas(Long id, Date date, BigDecimal price) {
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

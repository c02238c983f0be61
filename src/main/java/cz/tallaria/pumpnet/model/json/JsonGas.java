package cz.tallaria.pumpnet.model.json;

import cz.tallaria.pumpnet.entity.Gas;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Cena jednoho paliva tak, jak ji posílá server (1 = Natural 95, 2 = Nafta).
 */
public class JsonGas extends Gas {

    public JsonGas(Long id, Date date, BigDecimal price) {
        super(id, date, price);
    }
}

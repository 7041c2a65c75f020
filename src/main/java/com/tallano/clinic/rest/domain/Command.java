/*
 * Maps one command element for the Simple XML framework, holding every attribute as a String with
 * one getter and setter per field. Each of the seventeen fields uses a plain @Element, so all are
 * required and reading a command that lacks any one fails.
 */
package com.tallano.clinic.rest.domain;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="command")
public class Command {
	/**
	 * Simple takes the element name from the field name, so this maps to an element named _id;
	 * renaming the field changes the XML.
	 */
	@Element
	private String _id;

	@Element
	private String autoCode;
	@Element
	private String code;
	@Element
	private String type;
	@Element
	private String name;
	@Element
	private String description;
	/**
	 * Stored as raw text; nothing in this class parses or evaluates it.
	 */
	@Element
	private String formula;
	/**
	 * Bounds are strings, not numbers, and this class never checks that min stays at or below max.
	 */
	@Element
	private String min;
	@Element
    private String dataType;
    @Element
    private String countryCode;
    /**
     * The element name follows the field's spelling, so the XML must use formateType.
     */
    @Element
    private String formateType;
    @Element
    private String iconType;

	/**
	 * The red and yellow bounds are also plain strings with no order enforced, so a yellowMin
	 * above yellowMax is kept unchanged.
	 */
	@Element
    private String redMin;
	@Element
    private String yellowMin;
	@Element
    private String yellowMax;
	@Element
    private String redMax;
	@Element
    private String max;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getAutoCode() {
		return autoCode;
	}

	public void setAutoCode(String autoCode) {
		this.autoCode = autoCode;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public String getMin() {
		return min;
	}

	public void setMin(String min) {
		this.min = min;
	}

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

	public String getFormateType() {
		return formateType;
	}

	public void setFormateType(String formateType) {
		this.formateType = formateType;
	}

	public String getIconType() {
		return iconType;
	}

	public void setIconType(String iconType) {
		this.iconType = iconType;
	}

	public String getRedMin() {
		return redMin;
	}

	public void setRedMin(String redMin) {
		this.redMin = redMin;
	}

	public String getYellowMin() {
		return yellowMin;
	}

	public void setYellowMin(String yellowMin) {
		this.yellowMin = yellowMin;
	}

	public String getYellowMax() {
		return yellowMax;
	}

	public void setYellowMax(String yellowMax) {
		this.yellowMax = yellowMax;
	}

	public String getRedMax() {
		return redMax;
	}

	public void setRedMax(String redMax) {
		this.redMax = redMax;
	}

	public String getMax() {
		return max;
	}

	public void setMax(String max) {
		this.max = max;
	}
}

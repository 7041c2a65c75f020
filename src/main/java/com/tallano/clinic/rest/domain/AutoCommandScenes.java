/*
 * Holds one XML response body, mapped by the Simple XML framework, that bundles lists of command
 * scenes, commands, autos and trouble codes with a response code. Callers fill it through either
 * constructor or the setters; any list may stay null.
 */
package com.tallano.clinic.rest.domain;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name ="autoCommandScenes")
public class AutoCommandScenes {
	/**
	 * Inline means each scene is written straight under the root element with no wrapping list
	 * element. required=false lets the list be absent or null.
	 */
	@ElementList(inline=true, required=false)
	private List<CommandScene> commandScenes;

	@ElementList(inline=true, required=false)
	private List<Command> commands;
	
	@ElementList(inline=true, required=false)
	private List<Auto> autos;

	@ElementList(inline=true, required=false)
	private List<TroubleCode> troubleCodes;
	
	@Element
	private String respondCode;

	public AutoCommandScenes() {
		super();
		respondCode = "0";
	}

	
	public AutoCommandScenes(List<Auto> autos,List<CommandScene> commandScenes,
			Auto auto, List<Command> commands, List<TroubleCode> troubleCodes) {
		super();
		respondCode = "0";

		this.commandScenes = commandScenes;
		this.commands = commands;
		this.autos = autos;
		this.troubleCodes = troubleCodes;
	}

	public List<Auto> getAutos() {
		return autos;
	}

	public void setAutos(List<Auto> autos) {
		this.autos = autos;
	}

	public List<Command> getCommands() {
		return commands;
	}

	public void setCommands(List<Command> commands) {
		this.commands = commands;
	}

	public List<CommandScene> getCommandScenes() {
		return commandScenes;
	}

	public void setCommandScenes(List<CommandScene> commandScenes) {
		this.commandScenes = commandScenes;
	}

	public List<TroubleCode> getTroubleCodes() {
		return troubleCodes;
	}

	public void setTroubleCodes(List<TroubleCode> troubleCodes) {
		this.troubleCodes = troubleCodes;
	}

	public String getRespondCode() {
		return respondCode;
	}

	public void setRespondCode(String respondCode) {
		this.respondCode = respondCode;
	}


}

/*
 * Extends the commons-cli option set so each option remembers when it was added and can be sorted
 * by that, and so no short or long name is defined twice for one tool. The add helpers build
 * options whose description is the console message keyed "arg.<tool>.<longOpt>", and they and the
 * string addOption overloads all pass through addOption(Option), which checks and records the
 * names and gives the next order number. The builder style returns this so calls can be chained.
 */
package com.garlevel.client.cli;

import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.cli.Option;
import org.apache.commons.cli.OptionGroup;
import org.apache.commons.cli.Options;

public class OrderedOptions extends Options implements Comparator<Option> {
	/**
	 * Order number of each option, read by compare; an option that never got a number here makes
	 * compare fail on the null value.
	 */
	private Map<Option,Integer> optionOrder = new HashMap<Option, Integer>();
	/**
	 * Short and long names share one set, so a short name equal to an earlier long name is
	 * rejected as well.
	 */
	private Set<String> optNames;
	private int optionCounter;
	private String tool;
	private Console console;
	
	public OrderedOptions(String tool, Console console) {
		this.tool = tool;
		this.console = console;
		this.optNames = new HashSet<String>();
	}
	
	@Override
	public Options addOptionGroup(OptionGroup group) {
		// Group members get their order numbers before the group is handed to the parent class.
		for (Option option : group.getOptions()) {
			optionOrder.put(option, optionCounter++);
		}
		return super.addOptionGroup(group);
	}
	
	@Override
	public Options addOption(String opt, boolean hasArg, String description) {
		return addOption(new Option(opt,hasArg,description));
	}
	
	@Override
	public Options addOption(String opt, String longOpt, boolean hasArg,	String description) {
		return addOption(new Option(opt,longOpt,hasArg,description));
	}
	
	public OrderedOptions add(char opt, String longOpt) {
		// For tool "t", add('f', "force") creates -f/--force with no value, described by the
		// message keyed "arg.t.force".
		addOption(new Option(String.valueOf(opt), longOpt, false, console.get("arg." + tool + "." + longOpt)));
		return this;
	}
	
	public OrderedOptions add(String longOpt) {
		addOption(new Option(null, longOpt, false, console.get("arg." + tool + "." + longOpt)));
		return this;
	}
	
	public OrderedOptions add(char opt, String longOpt, String arg) {
		return add(opt,longOpt,arg,false);
	}
	
	public OrderedOptions add(char opt, String longOpt, String arg, boolean optionalArg) {
		Option option = new Option(String.valueOf(opt),longOpt,true, console.get("arg." + tool + "." + longOpt));
		option.setArgName(arg);
		// With optionalArg true the option may be given without a value.
		option.setOptionalArg(optionalArg);
		addOption(option);
		return this;
	}
	
	public OrderedOptions add(String longOpt, String arg, boolean optionalArg) {
		Option option = new Option(null,longOpt,true, console.get("arg." + tool + "." + longOpt));
		option.setArgName(arg);
		option.setOptionalArg(optionalArg);
		addOption(option);
		return this;
	}
	
	public OrderedOptions add(String longOpt, String arg) {
		Option option = new Option(null,longOpt,true, console.get("arg." + tool + "." + longOpt));
		option.setArgName(arg);
		addOption(option);
		return this;
	}
	
	@Override
	public Options addOption(Option opt) {
		// Both names are checked before either is recorded, so an option rejected here leaves no
		// name behind.
		if (opt.getLongOpt() != null && this.optNames.contains(opt.getLongOpt()))
			throw new RuntimeException("cannot redefine option " + opt.getLongOpt() + " for tool " + tool);
		if (opt.getOpt() != null) {
			if (this.optNames.contains(opt.getOpt()))
				throw new RuntimeException("cannot redefine option " + opt.getOpt() + " for tool " + tool);
			else
				this.optNames.add(opt.getOpt());
		}
		if (opt.getLongOpt() != null)
			this.optNames.add(opt.getLongOpt());
		optionOrder.put(opt, optionCounter++);
		return super.addOption(opt);
	}
	
	
	@Override
	public int compare(Option left, Option right) {
		// Sorts by order of adding: an option added first (0) comes before one added second (1).
		return optionOrder.get(left).compareTo(optionOrder.get(right));
	}
}

/*
 * Prints reference lists the user can pick values from: departments, source and target languages,
 * preferred vendors for a department, and intended uses. Each option given adds one section, in a
 * fixed order, printed as a tab-aligned Console table and followed by a blank line. With no option
 * the tool's help is shown instead.
 */
package com.garlevel.client.cli;

import com.garlevel.api.client.GarlevelCustomerClient;
import com.garlevel.api.client.resources.Department;
import com.garlevel.api.client.resources.IntendedUse;
import com.garlevel.api.client.resources.Vendor;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.collections4.CollectionUtils;

@Named("info")
public class InfoTool extends Tool {

	@Inject
	private ClientUtils clientUtil;

	@Inject
	private Console console;

	@Inject
	private Profile defaults;

	@Inject
	private GarlevelCustomerClient client;

	@Override
	protected void setupOptions(OrderedOptions options) {
		options.add('d', "department");
		options.add('s', "source");
		options.add('t', "target");
		options.add("vendor", "department", true);
		options.add('i', "intended-use");
	}

	@Override
	public void invoke(String name, CommandLine line) throws Exception {
		boolean hasOption = false;

		if (line.hasOption('d')) {
			hasOption = true;

			Map<Integer, String> departmentNames = this.clientUtil.getDepartmentNames();

			this.console.out("info.departments");

			// An empty department map prints a notice instead of a table.
			if (departmentNames.isEmpty()) {
				this.console.out("department.none");
			} else {
				// The header needs no row() call because the first cell on an empty table opens
				// its first row; row() then starts a new row for each entry.
				this.console.msgCell("word.id").msgCell("department.table.title");
				for (Map.Entry<Integer, String> entry : departmentNames.entrySet()) {
					this.console.row()
							.cell(entry.getKey())
							.cell(entry.getValue());
				}
				this.console.endTable();
			}

			this.console.println();
		}

		if (line.hasOption('s')) {
			hasOption = true;

			Map<String, String> sourceLanguages =
					this.clientUtil.getSourceLanguages();

			this.console.out("info.source");

			this.console.msgCell("word.code").msgCell("word.name");
			for (Map.Entry<String, String> entry : sourceLanguages.entrySet()) {
				this.console.row()
						.cell(entry.getKey())
						.cell(entry.getValue());
			}
			this.console.endTable();

			this.console.println();
		}

		if (line.hasOption('t')) {
			hasOption = true;

			Map<String, String> targetLanguages =
					this.clientUtil.getTargetLanguages();

			this.console.out("info.target");

			this.console.msgCell("word.code").msgCell("word.name");
			for (Map.Entry<String, String> entry : targetLanguages.entrySet()) {
				this.console.row()
						.cell(entry.getKey())
						.cell(entry.getValue());
			}
			this.console.endTable();

			this.console.println();
		}

		if (line.hasOption("vendor")) {
			hasOption = true;

			// The department comes from the option value, or else from the profile default.
			Integer departmentId = Utils.parseId(line.getOptionValue("vendor"));
			if (departmentId == null) {
				departmentId = defaults.getDefaultDepartmentId();
			}

			Map<Integer, String> departmentNames = clientUtil.getDepartmentNames();
			// With no departments the general vendor list is used, and with exactly one that
			// department is used whatever was given. With several, one must be known, otherwise
			// the tool stops with info.error.vendor.department. Example: with only department 3
			// and option value 9, department 3 is queried.
			if (departmentNames.size() == 0) {
				departmentId = null;
			} else if (departmentNames.size() == 1) {
				departmentId = departmentNames.keySet().iterator().next();
			} else if (departmentId == null) {
				throw new GarlevelCLIException("info.error.vendor.department");
			}

			List<Vendor> vendors;
			if (departmentId != null) {
				Department department = new Department();
				department.setId(departmentId);
				vendors = client.getPreferredVendors(department);
			} else {
				vendors = client.getPreferredVendors();
			}

			// An empty or null vendor list prints a notice naming the department instead of a
			// table.
			if (CollectionUtils.isNotEmpty(vendors)) {
				this.console.out("info.vendor", departmentId);
				// The indent is raised before endTable so that it applies to every table row.
				this.console.indent();

				// On a fresh table row() does nothing, so this header is still the table's first
				// row.
				this.console.row().msgCell("word.id").msgCell("word.name");
				for (Vendor vendor : vendors) {
					this.console.row().cell(vendor.getId()).cell(vendor.getName());
				}
				this.console.endTable();
				this.console.unindent();
			} else {
				this.console.out("info.vendor.none", departmentId);
			}

			this.console.println();
		}

		if (line.hasOption('i')) {
			hasOption = true;

			List<IntendedUse> intendedUses = this.client.getIntendedUses();

			this.console.out("info.intended-use");
			this.console.indent();

			this.console.row().msgCell("word.id").msgCell("word.name");
			for (IntendedUse use : intendedUses) {
				this.console.row().cell(use.getId()).cell(use.getName());
			}
			this.console.endTable();

			this.console.unindent();
			this.console.println();
		}

		// Help is printed only when none of the five options was given.
		if (!hasOption) {
			printHelp(name);
		}
	}

}

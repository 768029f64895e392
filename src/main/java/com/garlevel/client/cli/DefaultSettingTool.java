/*
 * Shows and changes the user's defaults kept in the Profile: project, department, source and
 * target languages, working root directory, vendor and intended use. invoke starts from the stored
 * values and lets each given option replace one of them, checking most against the server or the
 * ClientUtils lookups; a value of "-" clears a setting. The root is set at once, and the other
 * values are written back together only if some option was given. It then prints the stored
 * defaults, using ProjectTool for project details and Console for messages, and failed checks
 * surface as GarlevelCLIException with a message key.
 */
package com.garlevel.client.cli;

import com.garlevel.api.client.GarlevelCustomerClient;
import com.garlevel.api.client.exception.GarlevelClientException;
import com.garlevel.api.client.resources.Department;
import com.garlevel.api.client.resources.IntendedUse;
import com.garlevel.api.client.resources.Project;
import com.garlevel.api.client.resources.Vendor;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;

@Named("defaults")
public class DefaultSettingTool extends Tool {

	@Inject
	private GarlevelCustomerClient client;

	@Inject
	private ClientUtils clientUtil;

	@Inject
	private Profile config;

	@Inject
	private Console console;

	@Inject
	private ProjectTool projectTool;

	@Inject
	private ConfigurationManager dao;

	@Override
	public void setupOptions(OrderedOptions options) {
		options.add('p', "project", "id");
		options.add('d', "department", "id");
		options.add('s', "source", "code");
		options.add('t', "target", "code");
		// Lets -t take several language codes in one option.
		options.getOption("t").setArgs(Option.UNLIMITED_VALUES);
		options.add('r', "root", "dir");
		options.add("vendor", "id");
		options.add('i', "intended-use", "id");
	}

	@Override
	public void invoke(String name, CommandLine line) throws Exception {
		// Set by any recognized option; while it stays false nothing is written and the current
		// defaults are only printed.
		boolean hasUpdate = false;

		// Locals start from the stored values, so settings whose options are absent are written
		// back unchanged.
		Integer newProjectId = this.config.getDefaultProjectId();
		Integer newDepartmentId = this.config.getDefaultDepartmentId();
		String newSource = this.config.getDefaultSourceLanguage();
		List<String> newTarget = this.config.getDefaultTargetLanguages();

		Integer defaultVendorId = this.config.getDefaultVendorId();
		Integer defaultIntendedUseId = this.config.getDefaultIntendedUseId();

		if (line.hasOption('p')) {
			hasUpdate = true;
			String value = line.getOptionValue('p');
			// A lone "-" clears the default project instead of being parsed; other non-numeric
			// text fails in Integer.parseInt.
			if (value.equals("-")) {
				newProjectId = null;
			} else {
				newProjectId = Integer.parseInt(value);

				try {
					// The fetch only proves the project exists; a client error becomes
					// defaults.project.error with the id and the server message.
					this.client.getProject(newProjectId);
				} catch (GarlevelClientException e) {
					throw new GarlevelCLIException(
							"defaults.project.error", e, newProjectId, e.getMessage());
				}
			}
		}

		if (line.hasOption('d')) {
			hasUpdate = true;
			String value = line.getOptionValue('d');
			if (value.equals("-")) {
				newDepartmentId = null;
			} else {
				newDepartmentId = Integer.parseInt(value);

				// The id must be a key of the department map from ClientUtils.
				if (!clientUtil.getDepartmentNames().containsKey(newDepartmentId)) {
					throw new GarlevelCLIException(
							"defaults.department.error", newDepartmentId);
				}
			}
		}

		if (line.hasOption('s')) {
			hasUpdate = true;
			// Codes are lowercased before the "-" test and the lookup, so "EN" and "en" name the
			// same code.
			newSource = line.getOptionValue('s').toLowerCase();
			if (newSource.equals("-")) {
				newSource = null;
			} else {
				if (!clientUtil.getSourceLanguages().containsKey(newSource.toLowerCase())) {
					throw new GarlevelCLIException(
							"defaults.source.error", newSource);
				}
			}
		}

		if (line.hasOption('t')) {
			hasUpdate = true;

			newTarget = Arrays.stream(line.getOptionValues('t'))
					.map(String::toLowerCase)
					.collect(Collectors.toList());

			// Only a single "-" clears the targets; a "-" given alongside codes is checked as a
			// code like the rest.
			if (newTarget.size() == 1 && newTarget.get(0).equals("-")) {
				newTarget = null;
			} else {
				Map<String, String> targetLanguages =
						this.clientUtil.getTargetLanguages();

				for (String lang : newTarget) {
					if (!targetLanguages.containsKey(lang.toLowerCase())) {
						throw new GarlevelCLIException("defaults.target.error", lang);
					}
				}
			}
		}

		if (line.hasOption('r')) {
			hasUpdate = true;
			String value = line.getOptionValue('r');
			// Stored as an absolute path resolved against the current working directory, and set
			// right away rather than in the write-back block below.
			this.config.setRoot(new File(value).getAbsolutePath());
		}

		if (line.hasOption("vendor")) {
			// The vendor is checked against the department chosen by -d in this same command, or
			// else the stored default; when exactly one department exists and none is set, that
			// one is used.
			Map<Integer, String> departments = clientUtil.getDepartmentNames();
			Integer vendorId = Utils.parseId(line.getOptionValue("vendor"));
			Integer departmentId = newDepartmentId;
			if (departmentId == null && departments.size() == 1) {
				departmentId = departments.keySet().iterator().next();
			}

			if (vendorId == null) {
				// "-" clears the default vendor
			} else if (departments.size() > 1) {
				if (departmentId != null) {
					if (!checkDepartmentForVendor(departmentId, vendorId)) {
						throw new GarlevelCLIException(
								"defaults.vendor.baddept", departmentId, vendorId);
					}
				} else if (!departments.keySet().stream().anyMatch(
						deptId -> checkDepartmentForVendor(deptId, vendorId))) {
					throw new GarlevelCLIException("defaults.vendor.none", vendorId);
				}
			} else if (!checkDepartmentForVendor(departmentId, vendorId)) {
				throw new GarlevelCLIException("defaults.vendor.none", vendorId);
			}

			defaultVendorId = vendorId;
			hasUpdate = true;
		}

		if (line.hasOption('i')) {
			// A null id skips the lookup and clears the default intended use.
			Integer useId = Utils.parseId(line.getOptionValue('i'));
			List<IntendedUse> intendedUses = client.getIntendedUses();

			if (useId != null && !intendedUses.stream().anyMatch(u -> u.getId() == useId.intValue())) {
				throw new GarlevelCLIException("defaults.intended-use.none", useId);
			}

			defaultIntendedUseId = useId;
			hasUpdate = true;
		}

		// All six values are written together, unchanged ones included, only after every check
		// above has passed.
		if (hasUpdate) {
			this.config.setDefaultProjectId(newProjectId);
			this.config.setDefaultDepartmentId(newDepartmentId);
			this.config.setDefaultSourceLanguage(newSource);
			this.config.setDefaultTargetLanguages(newTarget);

			this.config.setDefaultIntendedUseId(defaultIntendedUseId);
			this.config.setDefaultVendorId(defaultVendorId);

			this.console.out("defaults.updated");
		}

		// Print default settings
		Integer projectId = this.config.getDefaultProjectId();
		// Values are read back from the profile so the printout shows what is now stored.
		this.console.out("defaults.project", projectId);
		if (projectId != null) {
			Project project = this.client.getProject(projectId);
			// The local project record from the configuration store is printed alongside the
			// server copy.
			CLIProject projectEntity = dao.getProject(projectId);
			this.console.indent();
			projectTool.printProjectDetails(project, projectEntity);
			this.console.unindent();
		}

		Integer departmentId = this.config.getDefaultDepartmentId();
		if (departmentId != null) {
			Map<Integer, String> departmentNames = this.clientUtil.getDepartmentNames();
			String deptName = departmentNames.get(departmentId);

			// A stored department the server no longer lists is reported by its id instead of its
			// name.
			if (deptName == null) {
				this.console.out("defaults.department.notfound", departmentId);
			} else {
				this.console.out("defaults.department", deptName, departmentId);
			}
		} else {
			this.console.out("defaults.department.null");
		}

		this.console.out("defaults.source", config);
		this.console.out("defaults.target", config);

		IntendedUse defaultIntendedUse = null;
		if (this.config.getDefaultIntendedUseId() != null) {
			// The ClientUtils map is keyed by intended-use id, so a missing entry means the stored
			// id no longer matches any intended use.
			defaultIntendedUse = this.clientUtil.getIntendedUses()
					.get(this.config.getDefaultIntendedUseId());
			if (defaultIntendedUse == null) {
				this.console.out("defaults.intended-use.invalid",
						this.config.getDefaultIntendedUseId());
			}
		}

		// Printed even when no intended use was found, after any invalid notice.
		this.console.out("defaults.intended-use", defaultIntendedUse);

		if (this.config.getDefaultVendorId() != null) {
			List<Vendor> vendors;
			// The default vendor is looked up in the preferred list of the stored department, or
			// in the general list when no department is set.
			if (departmentId == null) {
				vendors = this.client.getPreferredVendors();
			} else {
				Department dept = new Department();
				dept.setId(departmentId);
				vendors = this.client.getPreferredVendors(dept);
			}

			Vendor defaultVendor = vendors.stream()
					.filter(v -> this.config.getDefaultVendorId().equals(v.getId()))
					.findFirst().orElse(null);

			// When the stored vendor is not in that list, its id and the department id are
			// reported instead of its name.
			if (defaultVendor == null) {
				this.console.out("defaults.vendor.invalid",
						this.config.getDefaultVendorId(),
						this.config.getDefaultDepartmentId());
			} else {
				this.console.out("defaults.vendor", defaultVendor);
			}
		} else {
			this.console.out("defaults.vendor");
		}

	}

	/**
	 * Returns whether the vendor id appears among the preferred vendors of the department, or of
	 * the general list when departmentId is null; client failures become a GarlevelCLIException
	 * with no message key.
	 */
	private boolean checkDepartmentForVendor(Integer departmentId, Integer vendorId) {
		try {
			List<Vendor> vendors;
			if (departmentId == null) {
				vendors = this.client.getPreferredVendors();
			} else {
				Department dept = new Department();
				dept.setId(departmentId);
				vendors = this.client.getPreferredVendors(dept);
			}

			return vendors.stream().anyMatch(v -> v.getId() == vendorId.intValue());
		} catch (GarlevelClientException e) {
			throw new GarlevelCLIException(null, e);
		}
	}

}

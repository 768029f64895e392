/*
 * Handles the project command of a command-line client: it reads options into a Project resource
 * and into local settings, then removes a locally stored project, creates or updates one through
 * the client, or changes only local pattern settings. Each value starts from the Profile defaults,
 * and options override it; "-" clears the department, the source or the targets. Positional paths
 * go through PushTool, can be filtered against the local file index by SHA-256 hash, and are
 * pushed to the resolved project. With --info the server details, bids and local patterns are
 * printed, and unless -D is given the values used are saved back as defaults.
 */
package com.garlevel.client.cli;

import com.garlevel.api.client.GarlevelCustomerClient;
import com.garlevel.api.client.exception.GarlevelClientException;
import com.garlevel.api.client.resources.BidRequest;
import com.garlevel.api.client.resources.CustomerBid;
import com.garlevel.api.client.resources.Department;
import com.garlevel.api.client.resources.IntendedUse;
import com.garlevel.api.client.resources.Language;
import com.garlevel.api.client.resources.Project;
import com.garlevel.api.client.resources.Vendor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;

/**
 * The tool to create, update, remove and show Garlevel projects.
 *
 */
@Named("project")
public class ProjectTool extends Tool {

	@Inject
	private GarlevelCustomerClient client;
	@Inject
	private ClientUtils clientUtil;
	@Inject
	private Profile defaults;
	@Inject
	private Console console;
	@Inject
	private ConfigurationManager dao;
	@Inject
	private PushTool pushTool;

	@Override
	public void setupOptions(OrderedOptions options) {
		options.add("info");
		options.add('c', "create", "name", true);
		options.add('n', "name", "name");
		options.add('d', "department", "id");
		options.add('s', "source", "code");
		options.add('t', "target", "code");
		// Option t is widened to take any number of values, so several target languages can follow
		// a single flag.
		options.getOption("t").setArgs(Option.UNLIMITED_VALUES);
		options.add("intended-use", "id");
		options.add('i', "project", "id");
		options.add('p', "pattern", "patt");
		options.add("lang-pattern", "code=patt");
		options.add('D', "no-defaults");
		options.add('R', "remove", "id");
		options.add('u', "updated");
	}

	@Override
	public void printHelp(String toolName) {
		// Each letter gets a row "%<letter>" whose text comes from the message key
		// project.pattern.<letter>, listed under the pattern header after the standard help.
		char[] VARS = { 'D', 'd', 'N', 'n', 'E', 'e', 'L', 'l' };
		super.printHelp(toolName);
		console.println();
		console.out("project.pattern.header");
		for (char ch : VARS) {
			console.row().cell("      %" + ch).msgCell("project.pattern." + ch);
		}
		console.endTable();
	}

	@Override
	public void invoke(String name, CommandLine line) throws Exception {
		
		// 'simple' options
		Integer departmentId = defaults.getDefaultDepartmentId();
		String source = defaults.getDefaultSourceLanguage();
		List<String> target = defaults.getDefaultTargetLanguages();
		Integer projectId = defaults.getDefaultProjectId();
		Map<String, String> langPatterns = new HashMap<>();
		String pattern = defaults.getDefaultPattern();
		Integer intendedUseId = defaults.getDefaultIntendedUseId();
		String projectName = null;
		
		// project holds only fields set by options. updateProject marks that a server update is
		// needed, and updatePattern marks a local pattern change.
		Project project = new Project();
		boolean updateProject = false;
		boolean updatePattern = false;
		
		if (line.hasOption('R')) {
			// project removal
			int allowedArgs = 1; 
			if (line.hasOption('v'))
				allowedArgs++;
			if (line.getOptions().length!=allowedArgs)
				throw new GarlevelCLIException("error.removeargs");
			projectId = Utils.parseId(line.getOptionValue('R'));
			Set<Integer> projectIDs = dao.getProjectIDs();
			// An ID that is not known locally only produces a warning. Removal is still attempted,
			// and no client call is made on this path.
			if( ! projectIDs.contains(projectId))
				console.out("warn.removenull", projectId);
			dao.removeProject(projectId);
			console.out("project.removed", projectId);
			return;
		}

		if (line.hasOption('n')) {
			updateProject = true;
			projectName = line.getOptionValue('n');
			project.setName(projectName);
		}
		if (line.hasOption('d')) {
			updateProject = true;
			String value = line.getOptionValue('d');
			// "-" clears the department so that null is saved as the default, while project gets
			// no department; the command still counts as an update.
			if (value.equals("-"))
				departmentId = null;
			else {
				// Integer.parseInt throws on text that is not numeric. A department that is not
				// among the known department names aborts the command.
				departmentId = Integer.parseInt(value);
				Department dept = new Department();
				dept.setId(departmentId);
				project.setDepartment(dept);
				if (!clientUtil.getDepartmentNames().containsKey(departmentId))
					throw new GarlevelCLIException(
							"project.department.error", departmentId);
			}
		}
		if (line.hasOption('s')) {
			updateProject = true;
			String value = line.getOptionValue('s');
			if (value.equals("-"))
				source = null;
			else {
				source = value;
				Language lang = new Language();
				lang.setLanguageCode(source);
				project.setSourceLanguage(lang);
				if (!clientUtil.getSourceLanguages().containsKey(source))
					throw new GarlevelCLIException("project.source.error",
							source);
			}
		}
		if (line.hasOption('t')) {
			updateProject = true;
			
			// A single "-" clears the target list. For example, "-t de fr" builds two Language
			// entries, each checked against the known target languages, and the first unknown code
			// aborts.
			List<String> value = Arrays.asList(line.getOptionValues('t'));
			if (value.size() == 1 && value.get(0).equals("-"))
				target = null;
			else {
				target = value;
				Map<String, String> targetLanguages = clientUtil.getTargetLanguages();
				List<Language> langs = new ArrayList<>();
				for (String lang : target) {
					if ( ! targetLanguages.containsKey(lang))
						throw new GarlevelCLIException("project.target.error", lang);
					
					Language language = new Language();
					language.setLanguageCode(lang);
					langs.add(language);
				}
				project.setTargetLanguages(langs);
			}
		}
		
		if (line.hasOption('i')) {
			// -i cannot be combined with -c, because a created project takes the ID the server
			// returns.
			if (line.hasOption('c'))
				throw new GarlevelCLIException("project.error.createAndProject");
			projectId = Integer.parseInt(line.getOptionValue('i'));
		}
		if (line.hasOption("intended-use")) {
			intendedUseId = Utils.parseId(line
					.getOptionValue("intended-use"));
			IntendedUse use = new IntendedUse();
			use.setId(intendedUseId);
			project.setIntendedUse(use);
			updateProject=true;
		}
		if (line.hasOption('p')) {
			updatePattern = true;
			pattern = line.getOptionValue('p');
		}
		if (line.hasOption("lang-pattern")) {
			String[] values = line.getOptionValues("lang-pattern");
			for (String value : values) {
				// Each value is split at its first '=': "de=x" maps de to x, and "de=" maps de to
				// null, which putLangPatterns treats as removing that pattern. A value without '='
				// is a syntax error.
				int sep = value.indexOf('=');
				if (sep < 0)
					throw new GarlevelCLIException("langpattern.error.syntax");
				String lang = value.substring(0, sep);
				if (sep == value.length() - 1)
					langPatterns.put(lang, null);
				else
					langPatterns.put(lang, value.substring(sep + 1));
			}
		}
		boolean updatedOnly = line.hasOption('u');

		// positional files
		String[] paths = line.getArgs();
		List<File> filesToUpload = null;
		if (paths != null && paths.length != 0) {
			// processPaths turns the positional arguments into the list of files to upload.
			filesToUpload = pushTool.processPaths(paths);
			
			Map<String, CLIFileIndex> fileIndex = dao.getFileIndex();
			if (fileIndex != null) {
				// with --updated, remove all files whose hash matches the index
				Iterator<File> uploadIterator = filesToUpload.iterator();
				Path root = null;
				// Index keys are paths relative to the configured root when the file lies under
				// it, and otherwise the file's own path string; for example, root /work and file
				// /work/a/b.txt give the key a/b.txt.
				if (defaults.getRoot()!=null)
					root = new File(defaults.getRoot()).getAbsoluteFile().toPath();
				while(uploadIterator.hasNext()) {
					File file = uploadIterator.next();
					Path path = file.toPath();
					String key;
					if (root!=null && path.startsWith(root)) {
						key = root.relativize(path).toString();
					} else 
						key = file.toString();
					if (updatedOnly) {
						CLIFileIndex index = fileIndex.get(key);
						if (index!=null) {
							String hash;
							// A hash is computed only for files that already have an index entry.
							// A matching SHA-256 hex removes the file from the upload, and a
							// differing hash keeps it.
							try (BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file))) {
								hash = DigestUtils.sha256Hex(stream);
							}
							if (hash.equals(index.getHash()))
								uploadIterator.remove();
						}
					}
				}
				// With -c and nothing left to upload, the command ends here, before any project is
				// created or any default is saved.
				if (line.hasOption('c') && filesToUpload.size()==0)
					return;
			}
		} else {
			// -u without paths is rejected, since there is nothing to filter.
			if (updatedOnly)
				throw new GarlevelCLIException("project.paths.empty");
		}
		
		CLIProject projectEntity = null;
		// the command
		if (line.hasOption('c')) {

			// A department is required only when more than one department is known; with one or
			// none, the project is created without a department.
			Map<Integer, String> departments = clientUtil.getDepartmentNames();
			if (departmentId!=null) {
				if (project.getDepartment() == null) {
					Department dept = new Department();
					dept.setId(departmentId);
					project.setDepartment(dept);
				}
			} else if (departments.size() > 1)
				throw new GarlevelCLIException("project.error.nullDepartment");

			
			// New project
			if (line.getOptionValue('c') != null)
				project.setName(line.getOptionValue('c'));
			else if (project.getName()==null) 
				throw new GarlevelCLIException("project.error.nullName");
			if (project.getSourceLanguage()==null && source!=null) {
				Language lang = new Language();
				lang.setLanguageCode(source);
				project.setSourceLanguage(lang);
			}
			
			// The collected codes are used only when -t set no list and a target list exists;
			// pattern codes then come before the targets. When -t is given, only its list is sent.
			LinkedHashSet<Language> langs = new LinkedHashSet<>();
			for (String code : langPatterns.keySet()) {
				Language lang = new Language();
				lang.setLanguageCode(code);
				langs.add(lang);
			}
			if (project.getTargetLanguages() == null
					&& CollectionUtils.isNotEmpty(target)) {
				for (String code : target) {
					Language lang = new Language();
					lang.setLanguageCode(code);
					langs.add(lang);
				}
				project.setTargetLanguages(new ArrayList<>(langs));
			}
			if (intendedUseId!=null && project.getIntendedUse()==null) {
				IntendedUse use = new IntendedUse();
				use.setId(intendedUseId);
				project.setIntendedUse(use);
			}
			// Every project created here carries the content type garlevel-cli.
			project.setProjectContentType("garlevel-cli");
			project = client.createProject(project);
			
			// The local entity stores the server-assigned ID. Without -p, its pattern is the
			// profile's default pattern.
			CLIProject entity = new CLIProject();
			entity.setId(project.getId());
			entity.setPattern(pattern);
			putLangPatterns(entity, langPatterns);
			dao.addProject(entity);
			projectEntity = entity;
			projectId = project.getId();
			// -D keeps the new project from becoming the default, and it also skips the final
			// defaults update.
			if (!line.hasOption('D'))
				defaults.setDefaultProjectId(project.getId());
			console.out("project.created", project, clientUtil.getProjectURL(project.getId()));
			
		} else if (updateProject) {
			// Update project 
			if (projectId==null)
				throw new GarlevelCLIException("project.error.nullProject");
			project.setId(projectId);
			project = client.updateProject(project);
			console.out("project.updated", project, clientUtil.getProjectURL(project.getId()));
			projectEntity = dao.getOrAddProject(projectId);
			// Local patterns change only when -p or --lang-pattern was given, so a plain update
			// leaves them as they were.
			if (updatePattern || !langPatterns.isEmpty()) {
				projectEntity.setPattern(pattern);
				putLangPatterns(projectEntity, langPatterns);
			}
		} else if (!updatePattern && langPatterns.isEmpty() && !line.hasOption("info")
				&& filesToUpload == null) {
			printHelp(name);
			return;
		}
		// Pattern-only changes reach this point without a local entity, so it is looked up by the
		// current or default project ID, and added to the local configuration if missing.
		if (updatePattern) {
			if (projectEntity==null) {
				if (projectId==null)
					throw new GarlevelCLIException("project.error.nullProject");
				// The local entity for the current or default ID is obtained through
				// getOrAddProject, the same way as in the update branch.
				projectEntity = dao.getOrAddProject(projectId);
			}
			projectEntity.setPattern(pattern);
		}
		if (!langPatterns.isEmpty()) {
			if (projectEntity==null) {
				if (projectId==null)
					throw new GarlevelCLIException("project.error.nullProject");
				projectEntity = dao.getOrAddProject(projectId);
			}
			putLangPatterns(projectEntity, langPatterns);
		}

		if (CollectionUtils.isNotEmpty(filesToUpload)) {
			// Files alone go to the current or default project, saved here as push does.
			if (projectEntity==null) {
				if (projectId==null)
					throw new GarlevelCLIException("project.error.nullProject");
				projectEntity = dao.getOrAddProject(projectId);
			}
			// The pattern and language-pattern changes above are applied to projectEntity before
			// the push, so the push sees the updated settings.
			pushTool.push(projectEntity, filesToUpload);
		}

		// info
		if (line.hasOption("info")) {
			// Reading the project again from the server shows the state after any create or update
			// done above. The local entity is looked up by the same ID.
			project = client.getProject(projectId);
			projectEntity = dao.getProject(projectId);

			console.out("project.info", project);
			console.indent();
			printProjectDetails(project, projectEntity);
			console.unindent();
		}
		
		if (!line.hasOption('D')) {
			// The effective values are written back, including nulls set by "-", so the next run
			// starts from them. The pattern and the intended use are not saved here.
			defaults.setDefaultDepartmentId(departmentId);
			defaults.setDefaultProjectId(projectId);
			defaults.setDefaultSourceLanguage(source);
			defaults.setDefaultTargetLanguages(target);
		}
	}

	/**
	 * Merges into the entity's existing map, creating it only when input exists. A null value
	 * removes that language's pattern, and other values add or replace; for example, {de:a, fr:b}
	 * merged with {de:null, it:c} becomes {fr:b, it:c}.
	 */
	private static void putLangPatterns(CLIProject project, Map<String, String> langPatterns) {
		if (langPatterns.isEmpty())
			return;
		Map<String, String> projectPatterns = project.getLanguagePatterns();
		if (projectPatterns==null) {
			projectPatterns = new HashMap<>();
			project.setLanguagePatterns(projectPatterns);
		}
		for (Map.Entry<String, String> entry : langPatterns.entrySet()) {
			if (entry.getValue()==null)
				projectPatterns.remove(entry.getKey());
			else
				projectPatterns.put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Print the details of a project.
	 * 
	 * @param project
	 *            The project to print details for.
	 * @param cliProject
	 *            The location of files associated with the project.
	 * @throws GarlevelClientException
	 *             if a request to the server fails.
	 */
	public void printProjectDetails(Project project, CLIProject cliProject) throws GarlevelClientException {
		console.out("defaults.project.name", project);
		console.out("defaults.project.url", clientUtil.getProjectURL(project.getId()));
		console.out("defaults.project.status", project);
		if (project.getDepartment() != null)
			console.out("defaults.project.department", project);
		console.out("defaults.project.intended-use", project);
		console.out("defaults.project.source", project);
		console.out("defaults.project.target", project);
		console.out("defaults.project.bidduedate", project);
		console.out("defaults.project.bidselectdate", project);
		console.out("defaults.project.deliveryduedate", project);

		// vendor ends up as the vendor of the last accepted bid, but when exactly one bid exists
		// its vendor is used whatever its status.
		List<CustomerBid> bids = client.getBids(project.getId());
		boolean hasSelectedBid = false;
		Vendor vendor = null;
		if (CollectionUtils.isNotEmpty(bids)) {
			for (CustomerBid bid : bids) {
				if (bid.getStatus().getCode().equals("customer_accepted")) {
					hasSelectedBid = true;
					vendor = bid.getVendor();
				}
			}
			if (bids.size() == 1)
				vendor = bids.get(0).getVendor();
		}

		BidRequest bidRequest = null;
		// The bid request is fetched only when no bid is accepted. A 404 means there is no bid
		// request and is ignored; other failures, and those without a status, are rethrown.
		if (!hasSelectedBid) {
			try {
				bidRequest = client.getCurrentBidRequestForProject(project.getId());
			} catch (GarlevelClientException e) {
				// project does not have a bid request-- allow this condition to pass
				if (e.getHttpStatusCode() == null || !e.getHttpStatusCode().equals(404))
					throw e;
			}
		}
		if (bidRequest != null) {
			List<Vendor> vendors = bidRequest.getPreferredVendors();
			// A single preferred vendor fills in only when the bids gave no vendor.
			if (vendor == null && CollectionUtils.isNotEmpty(vendors) && vendors.size() == 1)
				vendor = vendors.get(0);
			console.out("defaults.project.vendor", vendor);
			console.out("defaults.project.autoselectbid", bidRequest);
			console.out("defaults.project.marketplace", bidRequest);
		} else {
			console.out("defaults.project.vendor", vendor);
		}

		console.out("defaults.project.pattern", cliProject);
		// With no local entity, or an entity with no language-pattern map, the empty form of the
		// langpattern line is printed.
		Map<String, String> langPatterns = new HashMap<>();
		if (cliProject != null)
			langPatterns = cliProject.getLanguagePatterns();

		if (langPatterns != null && !langPatterns.isEmpty()) {
			console.out("defaults.project.langpattern", "");
			console.indent();
			for (Map.Entry<String, String> entry : langPatterns.entrySet())
				console.row().cell(entry.getKey()).cell(entry.getValue());
			console.endTable();
			console.unindent();
		} else {
			console.out("defaults.project.langpattern");
		}
	}

}

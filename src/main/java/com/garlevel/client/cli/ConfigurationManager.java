package com.garlevel.client.cli;

import com.garlevel.api.client.resources.User;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Named;

/**
 * The saved settings in ~/.garlevel: the profiles, the one selected, the CLI projects and the
 * file index. The tools change the loaded objects in place, and all of it is written back when
 * the context closes.
 */
@Named
public class ConfigurationManager {

	private static final String SETTINGS_FILE = "settings.json";

	/**
	 * Settings in the OldPersistentConfiguration layout, read only while no settings file exists.
	 */
	private static final String OLD_SETTINGS_FILE = "config.json";

	/**
	 * The same mapper reads both layouts. Indentation keeps the written file readable by hand.
	 */
	private final ObjectMapper mapper = new ObjectMapper()
			.enable(SerializationFeature.INDENT_OUTPUT);

	private Settings settings;

	/**
	 * The layout of the settings file.
	 */
	static class Settings {
		public List<Profile> profiles = new ArrayList<>();
		public ProfileSelection selection = new ProfileSelection();
		public Map<Integer, CLIProject> projects = new HashMap<>();
		/**
		 * Keyed by the entry's path.
		 */
		public Map<String, CLIFileIndex> fileIndex = new HashMap<>();
	}

	@PostConstruct
	public void load() throws IOException {
		File file = getFile(SETTINGS_FILE);
		File oldFile = getFile(OLD_SETTINGS_FILE);
		// The settings file wins. save always writes it, so the older layout is imported at most
		// until the first save.
		if (file.exists()) {
			// Fields absent from the file keep the defaults set in Settings.
			settings = mapper.readValue(file, Settings.class);
		} else {
			settings = new Settings();
			if (oldFile.exists()) {
				importOldConfiguration(mapper.readValue(oldFile, OldPersistentConfiguration.class));
			}
		}
	}

	@PreDestroy
	public void save() throws IOException {
		// Writes all settings over the file. Changes made in place are kept only when the context
		// closes and this runs.
		mapper.writeValue(getFile(SETTINGS_FILE), settings);
	}

	/**
	 * The selected profile; an empty one is made and selected when there is none yet.
	 */
	public Profile getCurrentProfile() {
		ProfileSelection selection = settings.selection;
		Profile profile = findProfile(selection.getEnvironment(), selection.getUserId());
		// Adds the new profile to the settings, so even a read-only call changes what save writes.
		if (profile == null) {
			profile = new Profile();
			profile.setEnvironment(selection.getEnvironment());
			profile.setUserId(selection.getUserId());
			settings.profiles.add(profile);
		}
		return profile;
	}

	/**
	 * Creates or updates the profile of the environment and user, and selects it. A current
	 * profile that belongs to no user yet, made before the first login or carried over from the
	 * older layout, becomes that profile.
	 */
	public Profile setupProfile(String environment, String token, User user) {
		Profile profile = findProfile(environment, user.getId());
		if (profile == null) {
			profile = getCurrentProfile();
			// A current profile that already belongs to a user stays theirs, and this user gets a
			// new profile.
			if (profile.getUserId() != null) {
				profile = new Profile();
				settings.profiles.add(profile);
			}
		}
		profile.setEnvironment(environment);
		profile.setUserId(user.getId());
		profile.setToken(token);
		// Updating the selection makes getCurrentProfile return this profile from now on.
		settings.selection.setEnvironment(environment);
		settings.selection.setUserId(user.getId());
		return profile;
	}

	/**
	 * The project, when it is one of the current profile's open projects.
	 */
	public CLIProject getProject(Integer projectId) {
		// The project map is shared by all profiles, so a project the current profile has not
		// opened is hidden here.
		return getProjectIDs().contains(projectId) ? settings.projects.get(projectId) : null;
	}

	/**
	 * The ids of the current profile's open projects.
	 */
	public Set<Integer> getProjectIDs() {
		List<Integer> ids = getCurrentProfile().getOpenProjects();
		// A copy: changing the returned set does not change the profile. It keeps the open order
		// and drops repeated ids.
		return ids == null ? new LinkedHashSet<>() : new LinkedHashSet<>(ids);
	}

	public void addProject(CLIProject project) {
		Profile profile = getCurrentProfile();
		if (profile.getOpenProjects() == null) {
			profile.setOpenProjects(new ArrayList<>());
		}
		// Keeps each id in the open list at most once.
		if (!profile.getOpenProjects().contains(project.getId())) {
			profile.getOpenProjects().add(project.getId());
		}
		// Replaces any project with the same id, including one another profile had opened.
		settings.projects.put(project.getId(), project);
	}

	/**
	 * The project, as getProject gives it, or a fresh one that is added when there is none.
	 */
	public CLIProject getOrAddProject(Integer projectId) {
		CLIProject project = getProject(projectId);
		if (project == null) {
			project = new CLIProject();
			project.setId(projectId);
			addProject(project);
		}
		return project;
	}

	public void removeProject(Integer projectId) {
		Profile profile = getCurrentProfile();
		if (profile.getOpenProjects() != null) {
			// The Integer argument selects remove(Object), so this removes the id itself, not the
			// element at that index.
			profile.getOpenProjects().remove(projectId);
		}
		// The map is shared, so the project is also gone for any other profile that had it open.
		settings.projects.remove(projectId);
	}

	public Map<String, CLIFileIndex> getFileIndex() {
		return settings.fileIndex;
	}

	public void addFile(CLIFileIndex entry) {
		// A second entry with the same path replaces the first.
		settings.fileIndex.put(entry.getPath(), entry);
	}

	private Profile findProfile(String environment, Integer userId) {
		for (Profile profile : settings.profiles) {
			// Objects.equals lets a null environment or user match null, as in a profile made
			// before the first login.
			if (Objects.equals(profile.getEnvironment(), environment)
					&& Objects.equals(profile.getUserId(), userId)) {
				return profile;
			}
		}
		return null;
	}

	/**
	 * Carries the older layout into a profile, selected, and its projects.
	 */
	private void importOldConfiguration(OldPersistentConfiguration old) {
		// The imported profile has no user id, so setupProfile adopts it at the first login.
		Profile profile = new Profile();
		profile.setEnvironment(old.getEnvironment());
		profile.setToken(old.getToken());
		profile.setDefaultDepartmentId(old.getDefaultDepartmentId());
		profile.setDefaultProjectId(old.getDefaultProjectId());
		profile.setDefaultSourceLanguage(old.getDefaultSourceLanguage());
		profile.setDefaultTargetLanguages(old.getDefaultTargetLanguages());
		profile.setDefaultPattern(old.getDefaultPattern());
		profile.setRoot(old.getRoot());
		settings.profiles.add(profile);
		settings.selection.setEnvironment(old.getEnvironment());
		if (old.getOpenProjects() != null) {
			profile.setOpenProjects(new ArrayList<>(old.getOpenProjects().keySet()));
			// Projects from the older layout replace any already loaded with the same id.
			settings.projects.putAll(old.getOpenProjects());
		}
	}

	private static File getFile(String name) {
		return new File(new File(System.getProperty("user.home"), ".garlevel"), name);
	}
}

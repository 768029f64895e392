package com.garlevel.client.cli;

import com.garlevel.api.client.GarlevelCustomerClient;
import com.garlevel.api.client.exception.GarlevelClientException;
import com.garlevel.api.client.resources.Project;
import com.garlevel.api.client.resources.SourceDocument;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections4.CollectionUtils;

/**
 * Uploads files and directory trees as source documents, replacing documents already known by
 * path. It records each file's hash, server date and an index entry.
 */
@Named("push")
public class PushTool extends Tool {
  @Inject
  private Profile defaults;
  @Inject
  private GarlevelCustomerClient client;
  @Inject
  private ConfigurationManager dao;
  @Inject
  private Console console;

  @Override
  public void setupOptions(OrderedOptions options) {
    options.add('p', "project", "id");
  }

  @Override
  public void invoke(String name, CommandLine line) throws Exception {
    // Get the project ID. This can only be a single project ID, and it is either here or not.
    Integer projectId = defaults.getDefaultProjectId();
    // The project option overrides the profile default.
    if (line.hasOption('p')) {
      projectId = Utils.parseId(line.getOptionValue('p'));
    }
    if (projectId == null) {
      throw new GarlevelCLIException("project.error.nullProject");
    }

    // Get or create the project entity.
    // A project missing from the configuration gets a fresh entity, saved with the source files
    // that push fills in.
    CLIProject projectEntity = dao.getOrAddProject(projectId);

    // Go through all the arguments as paths to everything to add.
    String[] paths = line.getArgs();
    List<File> filesToUpload = processPaths(paths);
    if (CollectionUtils.isEmpty(filesToUpload)) {
      throw new GarlevelCLIException("push.error.none");
    }

    push(projectEntity, filesToUpload);
    console.out("push.message.complete", filesToUpload.size());
  }

  public List<File> processPaths(String[] paths) throws IOException {
    List<File> filesToUpload = new ArrayList<File>();

    for (String path: paths) {
      File file = new File(path).getAbsoluteFile();
      // The scanned set is created per argument, so duplicates are suppressed only within a single
      // argument.
      Set<File> scanned = new HashSet<File>();

      // Verify the file exists and can be read.
      if (!file.canRead()) {
        throw new GarlevelCLIException("file.error.read", path);
      }

      File canonicalFile = file.getCanonicalFile();
      if (!scanned.contains(canonicalFile)) {
        scanned.add(canonicalFile);
        // A directory is expanded recursively. Anything else is uploaded as given.
        if (file.isDirectory()) {
          scanDirectory(file, scanned, filesToUpload);
        } else {
          filesToUpload.add(file);
        }
      }
    }

    return(filesToUpload);
  }

  public void push(CLIProject projectEntity, List<File> filesToUpload) throws IOException, GarlevelClientException {
    // Get the project ID.
    Integer projectId = projectEntity.getId();

    // Get the default root directory for the profile.
    Map<File, CLIProjectSourceFile> currentSourceFiles = new HashMap<File, CLIProjectSourceFile>();
    File rootFile = null;
    Path rootPath = null;
    if (defaults.getRoot() != null) {
      rootFile = new File(defaults.getRoot());
      rootPath = rootFile.toPath();
    }

    // Get the mapping between source files previously uploaded and the entities for them.
    Map<Integer, CLIProjectSourceFile> sourcesById = projectEntity.getSourceFiles();
    if (sourcesById == null) {
      sourcesById = new HashMap<Integer, CLIProjectSourceFile>();
      projectEntity.setSourceFiles(sourcesById);
    }

    // If the entity has source files, then we need to create a reverse-mapping between paths on
    // disk and source file entities.
    for (CLIProjectSourceFile source: sourcesById.values()) {
      // Relative stored paths are resolved against the profile root, matching how push stores
      // them.
      File sourceFile = new File(source.getPath());
      if (rootFile != null && !sourceFile.isAbsolute()) {
        sourceFile = new File(rootFile, source.getPath());
      }
      // Keys are canonical so that different spellings of the same file match.
      currentSourceFiles.put(sourceFile.getCanonicalFile(), source);
    }

    // Get the project description.
    Project project = client.getProject(projectId);

    // Go through each file we are going to upload.
    for (File file: filesToUpload) {
      CLIProjectSourceFile fileEntity = currentSourceFiles.get(file.getCanonicalFile());
      SourceDocument document;

      // Give a status message about what we're doing.
      console.out("push.message.upload", file);

      // Add or replace the document in Garlevel.
      if (fileEntity != null) {
        // A known file replaces its existing document, keeping its id. Unknown files are added as
        // new documents.
        document = client.replaceSourceDocument(projectId, fileEntity.getId(), file);
      } else {
        document = client.addSourceDocument(projectId, file);
      }

      // Compute the hash of the file.
      BufferedInputStream is = new BufferedInputStream(new FileInputStream(file));
      // The hash is taken from the local file after upload.
      byte[] hash = DigestUtils.sha256(is);
      is.close();
      String hexHash = Hex.encodeHexString(hash);

      // Coin a project file entity.
      if (fileEntity == null) {
        fileEntity = new CLIProjectSourceFile();
        fileEntity.setId(document.getId());
        if (rootPath != null) {
          Path filePath = file.toPath();
          // Only store a relative path for files inside the root.
          if(filePath.startsWith(rootPath)) {
            fileEntity.setPath(rootPath.relativize(filePath).toString());
          } else {
            fileEntity.setPath(file.toString());
          }
        } else {
          fileEntity.setPath(file.toString());
        }
      }

      fileEntity.setHash(hexHash);
      if (document.getFile() != null) {
          fileEntity.setServerLastModified(document.getFile().getCreatedDate().getTime());
      } else {
          // Without a native file the XLIFF date is used. One of the two must be present.
          fileEntity.setServerLastModified(document.getXliff().getCreatedDate().getTime());
      }
      // Re-putting a known entity by id just refreshes it.
      sourcesById.put(fileEntity.getId(), fileEntity);

      // Add the file to the index.
      CLIFileIndex entry = new CLIFileIndex();
      entry.setHash(hexHash);
      entry.setProject(projectId);
      entry.setSource(true);
      entry.setPath(fileEntity.getPath());
      if (project.getSourceLanguage() != null) {
        entry.setLanguage(project.getSourceLanguage().getLanguageCode());
      }
      dao.addFile(entry);
    }
  }

  // Deep scan a directory for files.
  private void scanDirectory(File dir, Set<File> scanned, List<File> result) throws IOException  {
    File files[] = dir.listFiles();
    for (File file: files) {
      if (!file.canRead()) continue;

      // Skip hidden files and files starting with dot.
      if (file.isHidden() || file.getName().startsWith(".")) continue;

      File canonical = file.getCanonicalFile();
      // Tracking canonical files stops symbolic-link cycles and repeated visits.
      if (scanned.contains(canonical)) continue;
      scanned.add(canonical);

      if (file.isDirectory()) {
        scanDirectory(file, scanned, result);
      } else {
        result.add(file.getAbsoluteFile());
      }
    }
  }
}

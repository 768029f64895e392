package com.garlevel.client.cli;

import com.garlevel.api.client.GarlevelCustomerClient;
import com.garlevel.api.client.exception.GarlevelClientException;
import com.garlevel.api.client.resources.GarlevelFile;
import com.garlevel.api.client.resources.Language;
import com.garlevel.api.client.resources.Project;
import com.garlevel.api.client.resources.TranslatedDocument;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Downloads translated documents for one project or, with cross-project, for every project in the
 * configuration. It records a hash and the server date for each file so an unchanged file is
 * skipped on the next pull.
 */
@Named("pull")
public class PullTool extends Tool {
  @Inject
  private Profile defaults;
  @Inject
  private GarlevelCustomerClient client;
  @Inject
  private ConfigurationManager dao;
  @Inject
  private Console console;

  /**
   * Project status codes under which each pulled language is recorded as closed. Once every target
   * language is recorded, the local project is marked closed.
   */
  private static final Set<String> CLOSED_STATUSES = new HashSet<>(Arrays.asList("project_closed", "cancelled", "in_cancellation_waiting_for_vendor", "in_cancellation_waiting_for_customer"));

  @Override
  public void setupOptions(OrderedOptions options) {
    options.add('p', "project", "id");
    options.add('a', "approved");
    options.add('l', "language", "code");
    options.add("pattern", "patt");
    options.add('x', "cross-project");
    options.add('f', "force");
  }

  @Override
  public void printHelp(String toolName) {
    super.printHelp(toolName);
    console.println();
    console.out("pull.help.directory");
  }

  @Override
  public void invoke(String name, CommandLine line) throws Exception {
    boolean verbose = line.hasOption('v');
    boolean force = line.hasOption('f');
    Integer projectId = defaults.getDefaultProjectId();

    String extraArgs[] = line.getArgs();
    File defaultDirectory = null;
    if (extraArgs.length > 1) {
      throw new GarlevelCLIException("args.error", StringUtils.join(extraArgs, ' '));
    }
    if (extraArgs.length == 1) {
      // Download destination directory.
      defaultDirectory = new File(extraArgs[0]);
      // A directory that does not exist yet is accepted, because mkdirs creates it before writing.
      // An existing path must be a writable directory.
      if (defaultDirectory.exists() && (!defaultDirectory.canWrite() || !defaultDirectory.isDirectory())) {
        throw new GarlevelCLIException("directory.nowrite", defaultDirectory);
      }
    }

    if (line.hasOption('p')) {
      // An explicit project cannot be combined with cross-project mode.
      if (line.hasOption('x')) {
        throw new GarlevelCLIException("pull.error.crossAndProject");  // Incompatible options
      }
      projectId = Utils.parseId(line.getOptionValue('p'));
    }

    List<Integer> projectIds = new ArrayList<>();

    if (line.hasOption('x')) {
      // Copied into a new list so that removing closed projects below leaves the configuration's
      // own collection untouched.
      projectIds = new ArrayList<Integer>(dao.getProjectIDs());

      Iterator<Integer> pIdIterator = projectIds.iterator();
      while (pIdIterator.hasNext()) {
        Integer pId = pIdIterator.next();
        CLIProject project = dao.getProject(pId);
        // Closed projects are skipped unless force is given. If every project is skipped, the
        // command fails.
        if (project.isClosed() && !force) {
          console.out("pull.closed", project.getId());
          pIdIterator.remove();
        }
      }

      if (CollectionUtils.isEmpty(projectIds)) {
        throw new GarlevelCLIException("pull.error.nocross");
      }
    } else {
      if (projectId == null) {
        throw new GarlevelCLIException("project.error.nullProject");
      }
      projectIds.add(projectId);
    }

    boolean approvedOnly = line.hasOption('a');

    for (Integer pId: projectIds) {
      // Look up the project in the DAO. Use it to get patterns and source file associations.
      String pattern = line.getOptionValue("pattern");
      Map<String, String> langPatterns = null;
      CLIProject cliProject = dao.getProject(pId);
      if (cliProject != null && pattern == null) {
        pattern = cliProject.getPattern();
        langPatterns = cliProject.getLanguagePatterns();
      }

      // With no stored project and no download directory there is nowhere to put the files.
      if (cliProject == null && defaultDirectory == null) {
        throw new GarlevelCLIException("pull.error.noinfo", pId);
      }

      // Process the project.
      Project project;
      try {
        project = this.client.getProject(pId);
      } catch (GarlevelClientException e) {
        // It's possible the project specified doesn't really exist.
        console.exception("warn.noproject", e, pId);
        // A project the server cannot return is only a warning. The remaining projects still run,
        // and the nothing-pulled check is not reached for this one.
        continue;
      }
      Set<String> projectLanguageCodes = getProjectLanguageCodes(project);

      // Get the language to process for.
      List<Language> languages = new ArrayList<Language>();
      if (line.hasOption('l')) {
        String values[] = line.getOptionValues('l');
        Map<String, Language> projectLanguages = new HashMap<String, Language>();
        for (Language lang: project.getTargetLanguages()) {
          projectLanguages.put(lang.getLanguageCode(), lang);
        }
        for (String value: values) {
          // Requested language codes are checked against the project's targets on the server, not
          // against local data.
          if (!projectLanguages.containsKey(value)) {
            throw new GarlevelCLIException("pull.error.nosuchtarget", pId, value);
          }
          languages.add(projectLanguages.get(value));
        }
      } else {
        languages = project.getTargetLanguages();
      }
      // A project with no languages is skipped without the nothing-pulled error.
      if (CollectionUtils.isEmpty(languages)) {
        continue;
      }

      // Total counter for files pulled, or already up to date, in all languages for the project.
      int pulled = 0;

      // Figure out the root directory for outputs.
      File root = defaultDirectory != null ? defaultDirectory : defaults.getRoot() != null ? new File(defaults.getRoot()) : null;

      // Get the sources so we can calculate names.
      // Prepare a map to deal with the files.
      Map<Integer, CLIProjectSourceFile> sourceById = new HashMap<Integer, CLIProjectSourceFile>();
      if (cliProject != null && cliProject.getSourceFiles() != null) {
        sourceById = cliProject.getSourceFiles();
      }

      // Go through the documents for each language and pull them down.
      for (Language language: languages) {
        List<TranslatedDocument> documents;

        // Get the list of documents for the project.
        try {
          documents = client.getTranslatedDocuments(pId, language);
        } catch (GarlevelClientException e) {
          // If listing one language's documents fails, that language is skipped, including the
          // closed-language bookkeeping below.
          continue;
        }

        // Handle each document.
        for (TranslatedDocument doc: documents) {
          // Check on the status and see if we should pull yet.
          if (doc.getStatus() == null) {
            continue;
          }

          // Check if the status is appropriate for a pull.
          String status = doc.getStatus().getCode();
          boolean pull = false;
          // Approved documents are always pulled. Delivered and in_review documents are pulled
          // only when the approved option is absent.
          if (status.equalsIgnoreCase("approved")) {
            pull = true;
          }
          else if (!approvedOnly && (status.equalsIgnoreCase("delivered") || status.equals("in_review"))) {
            pull = true;
          }
          if (!pull) {
            continue;
          }

          // Prepare to download the document.
          File target = null;
          CLIProjectSourceFile source = null;
          if (doc.getSourceDocumentId() != null) {
            source = sourceById.get(doc.getSourceDocumentId());
          }

          // Get the download so we can decide which thing to use.
          GarlevelFile file = doc.getFile() != null ? doc.getFile() : doc.getXliff();
          if (file == null) continue;

          // Get a target pathname. We can either get this from the project,
          // or compute it from default patterns.
          String path = null;
          boolean namedByDocument = false;
          String targetPattern = langPatterns != null ? langPatterns.get(language.getLanguageCode()) : null;

          // Fall back to the general pattern if there is none for the language.
          if (targetPattern == null) {
            targetPattern = pattern;
          }

          // If we have a source associated with the doc and we have a
          // pattern then we use the source pathname.
          // Otherwise we just dump stuff by name into a download dir.
          if (source != null && targetPattern != null) {
            path = source.getPath();
          } else if (defaultDirectory == null) {
            // With neither a source plus a pattern nor a download directory, the document has no
            // place to go and is skipped.
            continue;
          } else {
            path = file.getFilename();
            namedByDocument = true;
          }

          // If there's a default root, make it become the base for relative target paths.
          target = new File(path);
          if (!target.isAbsolute() && root != null) {
            target = new File(root, path).getAbsoluteFile();
          } else {
            target = target.getAbsoluteFile();
          }

          // A document's own filename must place it inside the download directory.
          if (namedByDocument && !isWithin(root, target)) {
            continue;
          }

          // Finally, if we have a pattern, let's go ahead and apply it.
          if (targetPattern != null) {
            String sourceName = target.getName();
            String prefix = sourceName;
            String suffix = "";
            String fullSuffix = "";
            // Using "> 0" means a name starting with a dot, such as ".config", keeps the whole
            // name as prefix with an empty suffix. For example, "guide.en.xml" gives n "guide.en",
            // E ".xml" and e "xml".
            int suffixIndex = prefix.lastIndexOf('.');
            if (suffixIndex > 0) {
              fullSuffix = prefix.substring(suffixIndex);
              suffix = fullSuffix.substring(1);
              prefix = prefix.substring(0, suffixIndex);
            }

            // Pattern variables are keyed by the character code of their letter.
            Map<Integer, String> vars = new HashMap<Integer, String>();
            vars.put((int) 'D', target.getParent());
            vars.put((int) 'd', target.getParentFile().getName());
            vars.put((int) 'N', target.getName());
            vars.put((int) 'n', prefix);
            vars.put((int) 'E', fullSuffix);
            vars.put((int) 'e', suffix);
            vars.put((int) 'L', language.getDisplay());
            vars.put((int) 'l', language.getLanguageCode());

            path = PatternReplacer.execute(targetPattern, vars);
            target = new File(path);
            if (!target.isAbsolute() && root != null) {
              target = new File(root, path).getAbsoluteFile();
            } else {
              target = target.getAbsoluteFile();
            }
          }

          // Check to see if we already have a target project entity for this.
          // If so, check to see if the date the server updated it has changed.
          // If not, we don't need to download again.
          CLIProjectFile targetProjectFile = null;
          // The stored record is consulted only while the target file exists on disk, so a deleted
          // file is downloaded again.
          if (source != null && source.getTargetFiles() != null && target.exists()) {
            // Already exists.
            targetProjectFile = source.getTargetFiles().get(language.getLanguageCode());
          }
          if (targetProjectFile != null) {
            // The download is skipped only when the server date equals the stored date exactly.
            long serverDate = file.getCreatedDate().getTime();
            long fileDate = targetProjectFile.getServerLastModified();
            if (serverDate == fileDate) {
              // Already have the latest.
              if (verbose) console.out("pull.uptodate", target);
              ++pulled;
              continue;
            }
          } else if (source != null) {
            // New file.
            if (source.getTargetFiles() == null) {
              source.setTargetFiles(new HashMap<String, CLIProjectFile>());
            }

            targetProjectFile = new CLIProjectFile();
            targetProjectFile.setId(doc.getId());
            source.getTargetFiles().put(language.getLanguageCode(), targetProjectFile);
            // The stored path is relative to the profile root even when the files were placed
            // under a directory argument.
            if (defaults.getRoot() != null) {
              File defaultRoot = new File(defaults.getRoot());
              Path rootPath = defaultRoot.toPath();
              Path targetPath = target.toPath();
              Path relativePath = rootPath.relativize(targetPath);
              targetProjectFile.setPath(relativePath.toString());
            } else {
              targetProjectFile.setPath(target.getAbsolutePath());
            }
          }

          // Download the file.
          target.getParentFile().mkdirs(); // In case it hasn't been created yet.
          console.out("pull.download", file.getFilename(), target);

          InputStream inputStream;
          if (doc.getFile() != null) {
            inputStream = this.client.downloadTranslatedDocumentFile(pId, language, doc.getId()); 
          } else {
            inputStream = this.client.downloadTranslatedDocumentXLIFF(pId, language, doc.getId()); 
          }
          // Calculate an SHA-256 hash as we download.
          DigestInputStream digestStream = new DigestInputStream(inputStream, MessageDigest.getInstance("SHA-256"));
          // The target is opened only once the server answered, so a failed request leaves it as
          // it was.
          BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(target));
          try {
            IOUtils.copy(digestStream, bos);
          }
          finally {
            bos.close();
            digestStream.close();
          }

          // If the file is accounted for already, set the hash.
          if (targetProjectFile != null) {
            // Get the SHA-256 hash calculated over the download.
            byte[] digest = digestStream.getMessageDigest().digest();
            String hexHash = Hex.encodeHexString(digest);
            targetProjectFile.setHash(hexHash);
            // Only files tied to a source entity are tracked. Files dumped into the download
            // directory leave no record.
            targetProjectFile.setServerLastModified(file.getCreatedDate().getTime());
          }

          // Another file downloaded.
          ++pulled;
        }

        // A language is marked closed after its document loop once the project has a closed
        // status, whether or not any document was pulled.
        if (cliProject != null && CLOSED_STATUSES.contains(project.getStatus().getCode())) {
          // Mark the language as closed for this project.
          Set<String> closedLanguages = cliProject.getClosedLanguages();
          if (closedLanguages == null) {
            closedLanguages = new HashSet<String>();
            cliProject.setClosedLanguages(closedLanguages);
          }
          closedLanguages.add(language.getLanguageCode());

          // The project is closed only when every server target language has been recorded.
          if (closedLanguages.containsAll(projectLanguageCodes)) {
            cliProject.setClosed(true);
          }
        }
      } // for each language

      // In single-project mode pulling nothing is an error. Cross-project mode tolerates it.
      if (pulled == 0 && !line.hasOption('x')) {
        throw new GarlevelCLIException("pull.error.notarget", pId);
      }
    }
  }

  /**
   * Canonical paths resolve ".." and symbolic links before comparing. The base itself does not
   * count as inside.
   */
  private static boolean isWithin(File base, File file) throws IOException {
    Path basePath = base.getCanonicalFile().toPath();
    Path filePath = file.getCanonicalFile().toPath();
    return filePath.startsWith(basePath) && !filePath.equals(basePath);
  }

  private static Set<String> getProjectLanguageCodes(Project project) {
    // Collect the target language codes of the project.
    Set<String> codes = new HashSet<>();
    for (Language lang: project.getTargetLanguages()) {
      codes.add(lang.getLanguageCode());
    }
    return codes;
  }
}

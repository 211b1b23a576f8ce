// Android build steps Maven can't do, run by gmavenplus in phase `initialize` (dependencies are
// resolved by then, nothing is compiled yet). Bindings: project, session, log (gmavenplus).
//  1. AARs: explode each one (direct + transitive, all scopes) to target/aar/<g>.<a>-<v>/ and make
//     Maven use its classes.jar (+ libs/*.jar) as the artifact's file, on the class path like a jar.
//  2. Resources: aapt2 compile every AAR's res/ and src/main/res; aapt2 link them (app wins) with
//     src/main/assets against framework-res.apk -> target/resources.ap_ (read by Robolectric) and
//     R.java for the manifest package, ${android.extraPackages} and each AAR package that has
//     resources: one resource table, so the same ids in all. R classes are compiled to
//     target/r-classes, put on the class path as one more artifact.
//  3. Robolectric: target/test-classes/com/android/tools/test_config.properties names apk + manifest.
//  0. Sources: src/main/java less ${app.leftOut} is copied to target/app-src, which with stubs/ is
//     the compile source root (kotlinc would otherwise read the left-out files too); src/test/java
//     likewise to target/test-src.
//  4. kotlin-android-extensions (synthetic views) is built for kotlin-compiler-embeddable, whose
//     IntelliJ classes sit under org.jetbrains.kotlin.com.intellij; kotlin-maven-plugin runs the plain
//     kotlin-compiler: jarjar moves them back to com.intellij -> target/kotlin-android-extensions.jar.
import java.util.zip.ZipFile
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler

File target = new File(project.build.directory)
File basedir = project.basedir
def jar = new DefaultArtifactHandler('jar'); jar.addedToClasspath = true
def extraArtifacts = []
def onClassPath = { String name, File file ->            // one more compile-scope class path entry
    def a = new DefaultArtifact('android.local', name, '0', 'compile', 'jar', null, jar)
    a.file = file; extraArtifacts << a
}
def unzip = { File zip, File dir ->
    new ZipFile(zip).withCloseable { z -> z.entries().each { e ->
        File f = new File(dir, e.name)
        if (e.directory) { f.mkdirs() } else { f.parentFile.mkdirs(); f.withOutputStream { it << z.getInputStream(e) } }
    } }
}
def run = { List cmd ->
    def p = cmd*.toString().execute(); def out = new StringBuilder()
    p.waitForProcessOutput(out, out)
    if (p.exitValue() != 0) throw new RuntimeException("failed (${p.exitValue()}): ${cmd.join(' ')}\n$out")
}
def pkgOf = { File manifest -> (manifest.text =~ /package="([^"]+)"/)[0][1] }

// 0. sources
File javaDir = new File(basedir, 'src/main/java'), appSrc = new File(target, 'app-src')
def leftOut = (session.userProperties.containsKey('app.leftOut') ? session.userProperties['app.leftOut'] : project.properties['app.leftOut'] ?: '').tokenize() as Set
appSrc.deleteDir()
javaDir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    String rel = javaDir.toPath().relativize(f.toPath()).toString()
    if (!leftOut.contains(rel)) { File to = new File(appSrc, rel); to.parentFile.mkdirs(); to.bytes = f.bytes }
}
project.compileSourceRoots.clear()
[appSrc, new File(basedir, 'stubs')].each { project.addCompileSourceRoot(it.path) }
// tests likewise; a left-out entry starting with src/test/java/ names a test file
File testDir = new File(basedir, 'src/test/java'), testSrc = new File(target, 'test-src')
testSrc.deleteDir()
testDir.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    String rel = basedir.toPath().relativize(f.toPath()).toString()
    if (!leftOut.contains(rel)) { File to = new File(testSrc, testDir.toPath().relativize(f.toPath()).toString()); to.parentFile.mkdirs(); to.bytes = f.bytes }
}
project.testCompileSourceRoots.clear()
project.addTestCompileSourceRoot(testSrc.path)

// 1. AARs
def aars = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    File dir = new File(target, "aar/${a.groupId}.${a.artifactId}-${a.version}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) unzip(a.file, dir)
    aars << dir
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = jar
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { onClassPath("${a.artifactId}-${it.name}", it) }
}

// 2. resources
File manifest = new File(basedir, 'src/main/AndroidManifest.xml')
File flat = new File(target, 'aapt2'); flat.mkdirs()
def overlays = []
aars.each { dir ->
    File res = new File(dir, 'res'), zip = new File(flat, "${dir.name}.zip")
    if (res.directory && !zip.exists()) run(['aapt2', 'compile', '--dir', res, '-o', zip])
    if (zip.exists()) overlays += ['-R', zip]
}
File appZip = new File(flat, 'app.zip'); appZip.delete()
run(['aapt2', 'compile', '--dir', new File(basedir, 'src/main/res'), '-o', appZip])
def pkgs = ((project.properties['android.extraPackages'] ?: '').tokenize(':') +
            aars.findAll { new File(it, 'R.txt').length() > 0 }.collect { pkgOf(new File(it, 'AndroidManifest.xml')) }).unique()
File rSrc = new File(target, 'generated-sources/r'), rClasses = new File(target, 'r-classes')
[rSrc, rClasses].each { it.deleteDir(); it.mkdirs() }
File frameworkRes = new File(System.getenv('ANDROID_FRAMEWORK_RES') ?: '/usr/share/android-framework-res/framework-res.apk')
File assets = new File(basedir, 'src/main/assets')
run(['aapt2', 'link', '-o', new File(target, 'resources.ap_'), '-I', frameworkRes, '--manifest', manifest,
     '--auto-add-overlay', '--java', rSrc, '--extra-packages', pkgs.join(':')] +
    (assets.directory ? ['-A', assets] : []) + overlays + ['-R', appZip])
def rFiles = []; rSrc.eachFileRecurse { if (it.name == 'R.java') rFiles << it }
run(['javac', '-nowarn', '--release', '8', '-encoding', 'UTF-8', '-d', rClasses] + rFiles)
onClassPath('r-classes', rClasses)
project.resolvedArtifacts = project.artifacts + extraArtifacts

// 3. Robolectric build-system API
File cfg = new File(target, 'test-classes/com/android/tools/test_config.properties'); cfg.parentFile.mkdirs()
cfg.text = "android_merged_manifest=${manifest}\nandroid_resource_apk=${new File(target, 'resources.ap_')}\n" +
           "android_custom_package=${pkgOf(manifest)}\n"

// 4. synthetic views plugin for kotlin-maven-plugin
File kae = new File(target, 'kotlin-android-extensions.jar')
if (!kae.exists()) {
    def v = project.properties['kotlin.version']
    File shaded = new File(session.localRepository.basedir,
        "org/jetbrains/kotlin/kotlin-android-extensions/$v/kotlin-android-extensions-${v}.jar")
    File rules = new File(target, 'kotlin-android-extensions.rules')
    rules.text = 'rule org.jetbrains.kotlin.com.intellij.** com.intellij.@1\n'
    new org.pantsbuild.jarjar.Main().process(rules, shaded, kae)
}
log.info("android: ${aars.size()} AARs, R for ${pkgs.size() + 1} packages, ${rFiles.size()} R.java")

// Runs at Maven's initialize phase (gmavenplus): puts each AAR's classes.jar on the class path,
// makes R with Debian's aapt, writes BuildConfig and Robolectric's test config, and readies the
// synthetic-view compiler plugin for kotlinc.
import java.util.jar.JarEntry
import java.util.jar.JarFile
import java.util.jar.JarOutputStream
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.objectweb.asm.ClassReader
import org.objectweb.asm.ClassWriter
import org.objectweb.asm.commons.ClassRemapper
import org.objectweb.asm.commons.Remapper

def target = new File(project.build.directory)
def base = project.basedir
def appPackage = project.properties['app.package']
def aarDir = new File(target, 'aar')
def resDirs = [new File(base, 'src/main/res')]
def extraPackages = []

project.artifacts.each { a ->
    if (a.type != 'aar') return
    def out = new File(aarDir, "${a.groupId}.${a.artifactId}-${a.version}")
    if (!out.exists()) {
        def zip = new ZipFile(a.file)
        zip.entries().each { e ->
            def f = new File(out, e.name)
            if (e.directory) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            f.withOutputStream { it << zip.getInputStream(e) }
        }
        zip.close()
    }
    def res = new File(out, 'res')
    if (res.directory) resDirs << res
    def rtxt = new File(out, 'R.txt')
    if (rtxt.exists() && rtxt.length() > 0) {
        def manifest = new groovy.xml.XmlSlurper().parse(new File(out, 'AndroidManifest.xml'))
        extraPackages << manifest.@package.text()
    }
    a.file = new File(out, 'classes.jar')
    def handler = new DefaultArtifactHandler('aar')
    handler.extension = 'jar'
    handler.addedToClasspath = true
    a.artifactHandler = handler
}

// R for the app and for the libraries whose R the code names
def rDir = new File(target, 'generated-sources/r')
rDir.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', new File(base, 'src/main/AndroidManifest.xml').path,
           '-I', project.properties['framework.res'],
           '-J', rDir.path, '-F', new File(target, 'resources.ap_').path]
resDirs.each { cmd += ['-S', it.path] }
def assets = new File(base, 'src/main/assets')
if (assets.directory) cmd += ['-A', assets.path]
if (extraPackages) cmd += ['--extra-packages', extraPackages.unique().join(':')]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessOutput(new StringBuffer(), err)
if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n$err")
project.addCompileSourceRoot(rDir.path)

// BuildConfig
def bcDir = new File(target, 'generated-sources/buildconfig')
def bc = new File(bcDir, appPackage.replace('.', '/') + '/BuildConfig.java')
bc.parentFile.mkdirs()
bc.text = """package $appPackage;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "$appPackage";
    public static final String VERSION_NAME = "${project.version}";
}
"""
project.addCompileSourceRoot(bcDir.path)
project.addCompileSourceRoot(new File(base, 'stubs').path)

// Robolectric reads its manifest and resources from this file on the test class path
def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${new File(base, 'src/main/AndroidManifest.xml').path}
android_resource_apk=${new File(target, 'resources.ap_').path}
android_custom_package=$appPackage
"""

// kotlin-android-extensions is built against kotlin-compiler-embeddable; kotlin-maven-plugin
// runs kotlin-compiler, so the shaded IntelliJ package is mapped back to its plain name.
def kae = new File(project.properties['kae.jar'])
if (!kae.exists()) {
    def source = pluginArtifacts.find { it.artifactId == 'kotlin-android-extensions' }.file
    kae.parentFile.mkdirs()
    def remapper = new Remapper() {
        String map(String name) {
            name.startsWith('org/jetbrains/kotlin/com/intellij/') ? name.substring(21) : name
        }
    }
    def jar = new JarFile(source)
    new JarOutputStream(new FileOutputStream(kae)).withCloseable { out ->
        jar.entries().each { e ->
            if (e.directory) return
            byte[] bytes = jar.getInputStream(e).bytes
            if (e.name.endsWith('.class')) {
                def writer = new ClassWriter(0)
                new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0)
                bytes = writer.toByteArray()
            }
            out.putNextEntry(new JarEntry(e.name))
            out.write(bytes)
            out.closeEntry()
        }
    }
    jar.close()
}

#!/usr/bin/env bash
# Android resources and AAR classes for a Maven build (no Android SDK, no Gradle).
# Run by exec-maven-plugin in generate-sources:
#   build/android-res.sh BASEDIR TARGETDIR PACKAGE
# Inputs written earlier by maven-dependency-plugin (build-classpath):
#   TARGET/aar-main.path  AARs of scope compile/runtime, in Maven's (pre-order) classpath order
#   TARGET/aar-test.path  AARs of scope test
# Outputs:
#   TARGET/classes/             classes.jar (+ libs/*.jar) of every main AAR, unpacked
#   TARGET/test-classes/        the same for test-only AARs (androidx.test:monitor)
#   TARGET/generated-sources/aapt/   R.java for PACKAGE and for every AAR package whose
#                                    code uses its R class, except androidx.core (its R.java is in src/)
#   TARGET/aapt/resources.ap_   linked binary resources + manifest (Robolectric's android_resource_apk)
#   TARGET/test-classes/com/android/tools/test_config.properties  (tells Robolectric where they are)
set -euo pipefail
BASE=$(cd "$1" && pwd); T=$2; PKG=$3
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT2=${AAPT2:-aapt2}
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
CORE_R=$BASE/src/main/java/androidx/core/R.java   # given, fixed ids

A=$T/aars; C=$T/aapt/compiled; GEN=$T/generated-sources/aapt
rm -rf "$A" "$C" "$GEN"; mkdir -p "$A" "$C" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

split() { { tr ':' '\n' < "$1"; echo; } | sed '/^$/d'; }   # the list has no final newline

# 1. unpack AARs; classes to the class output dirs
unpack() { # aar dest-classes-dir [unzip -x patterns] -> prints unpack dir
  local aar=$1 out=$2 n d; shift 2
  n=$(basename "$aar" .aar); d=$A/$n
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out" -x 'META-INF/MANIFEST.MF' "$@" 2>/dev/null || [ $? = 11 ]; fi
  done
  echo "$d"
}
libs=()
while read -r aar; do libs+=("$(unpack "$aar" "$T/classes")"); done < <(split "$T/aar-main.path")
if [ -f "$T/aar-test.path" ]; then
  # androidx.test:monitor's .kotlin_module is in a format Kotlin 1.7 cannot parse: leave it out
  while read -r aar; do unpack "$aar" "$T/test-classes" 'META-INF/*.kotlin_module' >/dev/null; done < <(split "$T/aar-test.path")
fi

# 2. compile resources (one flat zip per AAR that has res/, then the app's)
overlays=()
for ((i=${#libs[@]}-1; i>=0; i--)); do   # reversed pre-order: a library after the libraries it depends on
  d=${libs[$i]}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    "$AAPT2" compile --dir "$d/res" -o "$C/$(basename "$d").zip"
    overlays+=(-R "$C/$(basename "$d").zip")
  fi
done
"$AAPT2" compile --dir "$RES" -o "$C/app.zip"
overlays+=(-R "$C/app.zip")            # last overlay wins: the app overrides its libraries

# 3. packages that get an R class: every package whose R the AARs' code refers to,
#    except android (the framework's), the app's own and androidx.core (its R.java is in src/)
extra=()
for p in $(for d in "${libs[@]}"; do [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar"; done \
           | grep -aoE '[A-Za-z][A-Za-z0-9_/]*/R\$[a-z]+' | sed 's|/R\$.*||' | sort -u | tr / .); do
  case $p in android|"$PKG"|androidx.core) ;; *) extra+=("$p") ;; esac
done

# 4. stable ids: pin the ids of the given androidx/core/R.java so that androidx.core's code,
#    which reads them from that class at run time, finds the same resources in the table.
link() { "$AAPT2" link -I "$FW" --manifest "$MANIFEST" --auto-add-overlay --min-sdk-version 21 "${overlays[@]}" "$@"; }
STABLE=$T/aapt/stable-ids.txt; : > "$STABLE"
if [ -f "$CORE_R" ]; then
  link -o "$T/aapt/probe.ap_" --emit-ids "$T/aapt/probe-ids.txt"
  # R field name -> real resource name (styles have dots where the field has underscores)
  awk -v pkg="$PKG" '
    FNR==NR { split($1, a, ":"); split(a[2], tn, "/"); key=tn[1] "/" tn[2]; gsub(/\./, "_", key); real[key]=tn[2]; next }
    /static final class/ { t=$0; sub(/.*class /, "", t); sub(/ .*/, "", t) }
    /public static final int [A-Za-z0-9_]+ = [0-9]+;/ && t != "styleable" {
      n=$5; v=$7; sub(/;/, "", v); k=t "/" n
      if (k in real) printf "%s:%s/%s = 0x%08x\n", pkg, t, real[k], v
      else { print "android-res.sh: " k " of androidx/core/R.java is not a resource of this build" > "/dev/stderr"; bad=1 }
    }
    END { exit bad }' "$T/aapt/probe-ids.txt" "$CORE_R" > "$STABLE"
  rm -f "$T/aapt/probe.ap_"
fi

# 5. link: binary resource apk + R.java
EXTRA=$(IFS=:; echo "${extra[*]}")
link -o "$T/aapt/resources.ap_" --java "$GEN" --stable-ids "$STABLE" --emit-ids "$T/aapt/ids.txt" \
     --output-text-symbols "$T/aapt/R.txt" ${EXTRA:+--extra-packages "$EXTRA"}

# 6. Robolectric: binary resources from the apk built above
[ -d "$ASSETS" ] || { ASSETS=$T/aapt/assets; mkdir -p "$ASSETS"; }
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_merged_assets=$ASSETS
android_resource_apk=$T/aapt/resources.ap_
android_custom_package=$PKG
EOF
echo "android-res.sh: ${#libs[@]} AARs, $(( ${#overlays[@]} / 2 )) resource sets, R for $PKG + ${#extra[@]} packages, $(wc -l < "$STABLE") pinned ids"

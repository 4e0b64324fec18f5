#!/usr/bin/env bash
# AndroidX POMs name their AAR dependencies as jars, and Maven puts no AAR on a class path.
# For each such jar that Maven cannot resolve, this fetches the AAR (through Maven, into the local
# repository) and installs its classes.jar there as the jar, beside the AAR, which tools/aapt.sh reads.
set -uo pipefail
cd "$(dirname "$0")/.."
REPO="${MAVEN_REPO:-$HOME/.m2/repository}"
for round in 1 2 3 4 5; do
  out=$(mvn -B dependency:resolve 2>&1)
  missing=$(echo "$out" | grep -A1 "could not be resolved" | sed "s|.*could not be resolved:||" | grep -oE "[A-Za-z0-9_.-]+:[A-Za-z0-9_.-]+:jar:[0-9][A-Za-z0-9_.-]*" | sort -u)
  if [ -z "$missing" ]; then
    echo "$out" | grep -q "BUILD SUCCESS" && { echo "all dependencies resolved"; exit 0; }
    echo "$out" | tail -30; exit 1
  fi
  tmp=$(mktemp -d)
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>aars</artifactId><version>1</version><dependencies>'
    for m in $missing; do IFS=: read -r g a t v <<< "$m"
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done
    echo '</dependencies></project>'; } > "$tmp/pom.xml"
  (cd "$tmp" && mvn -B -q dependency:resolve >"$tmp/log" 2>&1) || { grep ERROR "$tmp/log" | head -3 | cut -c1-2000; false; } || { echo "could not fetch AARs"; exit 1; }
  for m in $missing; do IFS=: read -r g a t v <<< "$m"
    dir="$REPO/${g//.//}/$a/$v"
    unzip -p "$dir/$a-$v.aar" classes.jar > "$dir/$a-$v.jar"
    rm -f "$dir"/*.lastUpdated "$dir/_remote.repositories"
  done
  rm -rf "$tmp"
done
exit 1
